/*
 * Robolectric tests of WallpaperSettings. Each setting is changed the way a user would change it,
 * through the preference's own dialog, and is then read back through the static getters.
 * chooseOnSeekBar reaches SeekBarPreference's protected onClick and private SeekBar by reflection,
 * presses OK and drains the main looper, so the change is written before the test reads it. A
 * RainRenderer built on the same application shows when a running renderer picks up a change. The
 * image test swaps in DecodingMedia and native graphics, so a picked picture is really decoded,
 * cropped and scaled.
 */
package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtatro.extension.SeekBarPreference;
import com.evtatro.rain.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The settings screen, with its SeekBarPreference. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    /** Opens the preference's dialog, moves its SeekBar and presses OK. */
    static void chooseOnSeekBar(Preference preference, int progress) {
        // onClick is protected on Preference, so reflection is used to open the dialog.
        ReflectionHelpers.callInstanceMethod(preference, "onClick");
        SeekBar seekBar = ReflectionHelpers.getField(preference, "seekBar");
        seekBar.setProgress(progress);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Draining the looper lets the dialog's click handling and the preference write finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rainDensityIsStoredAndRunningRainTakesItOnPause() {
        ActivityController<WallpaperSettings> controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
        WallpaperSettings settings = controller.get();
        RainRenderer renderer = new RainRenderer(settings.getApplication());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        // At 480 by 800, with nothing stored, the grid has 14 columns.
        assertEquals(14, renderer.grid.getColumns());

        chooseOnSeekBar(settings.findPreference(settings.getString(R.string.preference_rain_density)), 7);
        // SeekBar progress 7 is stored as density 8. The stored value is one more than the
        // progress, and the speed test below shows the same offset.
        assertEquals(8, WallpaperSettings.getRainDensity(settings));

        controller.pause();
        renderer.onDrawFrame(null);
        // The new density reaches the renderer only after the settings screen pauses, and the next
        // frame then shows 20 columns.
        assertEquals(20, renderer.grid.getColumns());
    }

    @Test
    public void seekBarShowsItsValueAndAVetoedValueIsNotStored() {
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        Preference speed = settings.findPreference(settings.getString(R.string.preference_rain_speed));
        chooseOnSeekBar(speed, 8);
        assertEquals(9, WallpaperSettings.getRainSpeed(settings));
        // Progress 8 gives speed 9, and the preference's bound view shows that stored value in its
        // text box.
        TextView textBox = speed.getView(null, new ListView(settings)).findViewById(R.id.text_box);
        assertEquals("9", textBox.getText().toString());

        // A change listener that answers false vetoes the change, so progress 2 is dropped and the
        // speed stays 9.
        speed.setOnPreferenceChangeListener((preference, value) -> false);
        chooseOnSeekBar(speed, 2);
        assertEquals(9, WallpaperSettings.getRainSpeed(settings));

        // A right padding given as a resource reference holds no '.'; the preference still inflates.
        SeekBarPreference padded = new SeekBarPreference(settings, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.paddingRight, "@android:dimen/app_icon_size").build());
        // With no number to parse, the summary's right padding falls back to 0.
        assertEquals(0, (int) ReflectionHelpers.getField(padded, "summaryPaddingRight"));
    }

    @Test
    public void backgroundChangeOpensTheBuyScreenAndTheValueStays() {
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        ListPreference background = (ListPreference) settings.findPreference(settings.getString(R.string.preference_background_change));
        int before = WallpaperSettings.getBackgroundResource(settings);

        // The listener refuses choice 3 and opens LimitedSettings instead, so the stored
        // background stays at the cloud default.
        assertFalse(background.getOnPreferenceChangeListener().onPreferenceChange(background, "3"));
        assertEquals(LimitedSettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.raw.background_cloud, before);
        assertEquals(before, WallpaperSettings.getBackgroundResource(settings));
    }

    @Test
    public void helpEntryOnlyWhenOpenedFromTheChooser() {
        // With no extra given, the help entry is kept, as when the screen is opened from the
        // chooser.
        WallpaperSettings fromChooser = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        Preference help = fromChooser.findPreference(fromChooser.getString(R.string.preference_help));
        assertNotNull(help);
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        assertEquals(Help.class.getName(), shadowOf(fromChooser).getNextStartedActivity().getComponent().getClassName());

        Intent fromApp = new Intent().putExtra("LaunchedFromWallpaperChooser", false);
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class, fromApp).setup().get();
        // When the screen is opened with the extra set to false, it drops the help entry.
        assertNull(settings.findPreference(settings.getString(R.string.preference_help)));
    }

    /** Robolectric's own MediaStore answers a blank image; this one decodes what was picked. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes the bytes the test registered for the URI on the shadow content resolver.
            return BitmapFactory.decodeStream(resolver.openInputStream(uri));
        }
    }

    /**
     * Native graphics mode lets the bitmap hold real pixels and round-trip through PNG, and
     * DecodingMedia makes the picked URI decode to that image.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DecodingMedia.class)
    public void pickedImageIsCroppedToItsCentredSquareAndShownForChoiceZero() {
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        // The image is 300 by 100, red except for a green middle third at x 100 to 199. Its
        // centred 100 by 100 square is exactly the green band, so any red in the result means the
        // crop is off centre.
        Bitmap wide = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        for (int x = 100; x < 200; x++)
            for (int y = 0; y < 100; y++)
                wide.setPixel(x, y, Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        wide.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked/1");
        shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        // Request code 1 arrives with RESULT_OK and the picked URI, delivered the way a picker's
        // result would be.
        settings.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(uri));
        Bitmap saved = WallpaperSettings.loadBackground(settings);
        // The square is scaled up to 1024 by 1024.
        assertEquals(1024, saved.getWidth());
        assertEquals(1024, saved.getHeight());
        // Samples near both edges and the centre of the middle row. The thresholds allow for
        // blending from scaling while still rejecting red.
        for (int x : new int[] { 5, 512, 1018 }) {
            int pixel = saved.getPixel(x, 512);
            assertFalse("red at " + x, Color.red(pixel) > 100 || Color.green(pixel) < 150);
        }

        settings.getSharedPreferences("WallpaperSettings", 0).edit()
                .putString(settings.getString(R.string.preference_background_change), "0").commit();
        // With a picture saved, choice "0" makes getBackgroundResource answer 1.
        assertEquals(1, WallpaperSettings.getBackgroundResource(settings));
    }
}
