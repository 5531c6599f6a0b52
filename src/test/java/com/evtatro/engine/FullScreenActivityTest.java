/*
 * Robolectric tests of FullScreenActivity that drive its lifecycle through an ActivityController,
 * its options menu through shadow menu clicks, and its renderer by direct calls. Settings reach
 * the activity through the "WallpaperSettings" shared preferences. Each check of the
 * keep-screen-on window flag first drains the main looper, so a flag change counts only once
 * pending main-thread work has run.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evtatro.rain.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The full-screen rain and its options menu. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    /**
     * Reads FLAG_KEEP_SCREEN_ON from the window's current layout attributes. Idling the looper
     * first lets posted flag updates land before the read.
     */
    static boolean keptOn(FullScreenActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void keepScreenOnFollowsTheRainAndAFingerUpWakesIt() {
        ActivityController<FullScreenActivity> controller = Robolectric.buildActivity(FullScreenActivity.class).setup();
        FullScreenActivity activity = controller.get();
        // With nothing stored, the flag starts cleared.
        assertFalse(keptOn(activity));

        // commit() writes synchronously, so the values are in place before the activity resumes.
        activity.getSharedPreferences("WallpaperSettings", 0).edit()
                .putBoolean(activity.getString(R.string.preference_keep_screen_on), true)
                .putBoolean(activity.getString(R.string.preference_play_sound), true).commit();
        // The stored setting is expected to take effect only after a pause and a resume.
        controller.pause().resume();
        assertTrue(keptOn(activity));

        // Pausing clears the flag even though the setting is still on.
        controller.pause();
        assertFalse(keptOn(activity));

        // The renderer is private. Its surface callbacks are called directly, with null GL objects
        // and a 480 by 800 surface, because no GL thread runs here.
        RainRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        // A finger lift while paused is consumed, and the next drawn frame is expected to set the
        // flag again.
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0)));
        renderer.onDrawFrame(null);
        assertTrue(keptOn(activity));
    }

    @Test
    public void backKeepsTheRainAndTheMenuOpensSettingsWithoutHelpAndExits() {
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        // Back leaves the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.option_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperSettings.class.getName(), intent.getComponent().getClassName());
        // The default passed here is true, so reading false shows the extra was set to false
        // explicitly.
        assertFalse(intent.getBooleanExtra("LaunchedFromWallpaperChooser", true));

        shadowOf(activity).clickMenuItem(R.id.option_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooserShowsItsHintOrItsErrorWhereNoneExists() {
        FullScreenActivity activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.option_wallpaper);
        assertEquals(activity.getString(R.string.free_setlivewallpaper_select), ShadowToast.getTextOfLatestToast());

        // With checkActivities on, Robolectric fails a start whose intent resolves to no activity.
        // The second click therefore shows the error toast instead of the hint.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.option_wallpaper);
        assertEquals(activity.getString(R.string.error_livewallpaperchoose_activity_not_found), ShadowToast.getTextOfLatestToast());
    }
}
