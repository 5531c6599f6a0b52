/*
 * Sets or clears FLAG_KEEP_SCREEN_ON on the full-screen activity's window, on the main looper, as
 * RainRenderer asks: message 1 keeps the screen on, any other lets it go.
 */
package com.evtatro.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

final class KeepScreenOnHandler extends Handler
{
    final FullScreenActivity activity;

    KeepScreenOnHandler(FullScreenActivity activity)
    {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.what == 1)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
