/*
 * Wraps the licence checker for LimitedSettings. One check runs at a time; the screen ends it
 * with finishCheck once the answer is shown, and prepareCheck clears one that an earlier screen
 * left running.
 */
package com.evtatro.engine;

import android.app.Application;
import android.content.Context;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;

final class SurfaceListener
{
    private static boolean checking = false;
    private LicenseChecker checker;

    SurfaceListener(Context context, Application application)
    {
        checker = new LicenseChecker(application);
    }

    static synchronized void prepareCheck()
    {
        checking = false;
    }

    /**
     * Starts a check and returns true, or returns false while one is running.
     */
    boolean checkLicense(LicenseCheckerCallback callback)
    {
        synchronized (SurfaceListener.class) {
            if (checking)
                return false;
            checking = true;
        }
        checker.checkAccess(callback);
        return true;
    }

    void finishCheck()
    {
        prepareCheck();
    }

    void destroy()
    {
        checker.onDestroy();
        checker = null;
    }
}
