/*
 * Robolectric test of ColorPreference and its ColorSelectionView. A touch on the red bar sets the
 * colour, and the open dialog's colour survives a save and restore of the preference's state until
 * OK stores it. preference() adds each preference to a live WallpaperSettings screen, so it has
 * shared preferences to write to.
 */
package com.evtatro.extension;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** ColorPreference with its ColorSelectionView. */
@RunWith(RobolectricTestRunner.class)
public class ColorPreferenceTest {

    static ColorPreference preference(PreferenceActivity activity, String key) {
        // An empty attribute set leaves every attribute at its default.
        ColorPreference preference = new ColorPreference(activity, Robolectric.buildAttributeSet().build());
        preference.setKey(key);
        activity.getPreferenceScreen().addPreference(preference);
        return preference;
    }

    @Test
    public void barTouchSetsRedAndAnOpenDialogsColorSurvivesSavedStateUntilOk() {
        PreferenceActivity activity = Robolectric.buildActivity(com.evtatro.engine.WallpaperSettings.class).setup().get();
        ColorPreference preference = preference(activity, "color");
        // onClick is protected, so reflection is used to open the dialog and build the colour
        // view.
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
        ColorSelectionView view = ReflectionHelpers.getField(preference, "colorView");
        Rect red = ReflectionHelpers.getField(view, "redBarRect");
        // A touch one pixel inside the red bar's right end sets red to its maximum. The expected
        // 0xFFFF8080 is full red with green and blue at 0x80.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, red.right - 1, red.centerY(), 0));
        assertEquals(0xFFFF8080, view.getColor());

        // Passing the state through a Parcel checks that it really parcels, not just that it works
        // as a live object.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ReflectionHelpers.callInstanceMethod(preference, "onSaveInstanceState"), 0);
        parcel.setDataPosition(0);
        Parcelable state = parcel.readParcelable(ColorPreference.class.getClassLoader());
        // Dismissing the first dialog leaves the restored one as the latest.
        ShadowDialog.getLatestDialog().dismiss();

        ColorPreference restored = preference(activity, "restored");
        // Restoring the state under another key reopens the dialog with the saved colour, and
        // pressing OK stores 0xFFFF8080 under "restored".
        ReflectionHelpers.callInstanceMethod(restored, "onRestoreInstanceState", ClassParameter.from(Parcelable.class, state));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFFFF8080, restored.getSharedPreferences().getInt("restored", 0));
    }
}
