package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evtatro.rain.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Help and the free version's buy screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Reads the next started activity, so each call consumes one recorded intent. A button that
     * starts nothing leaves no intent, and the test fails.
     */
    static void assertOpensAndFinishes(Activity activity, int button, String url) {
        activity.findViewById(button).performClick();
        assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstTopicOpensOnAFirstVisitAndOpenTopicsAreRemembered() {
        ActivityController<Help> controller = Robolectric.buildActivity(Help.class).setup();
        ExpandableListView list = controller.get().getExpandableListView();
        // There are three topics, and on a first visit only the first is open.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(2));

        list.collapseGroup(0);
        list.expandGroup(2);
        // Running the full teardown lets the activity store which topics are open before a fresh
        // instance reads them.
        controller.pause().stop().destroy();

        // This is a new activity, not a restored one, so the expansion state must come from stored
        // data rather than saved instance state.
        list = Robolectric.buildActivity(Help.class).setup().get().getExpandableListView();
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));
    }

    @Test
    public void buyAndMoreAppsOpenTheMarketAndFinish() {
        assertOpensAndFinishes(Robolectric.buildActivity(Help.class).setup().get(), R.id.help_buy,
                "market://details?id=com.evtatro.rain");
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // In the free build the done button carries the more-apps label and opens the more-apps
        // page.
        assertEquals(help.getString(R.string.help_more_app), ((Button) help.findViewById(R.id.help_done_free)).getText().toString());
        assertOpensAndFinishes(help, R.id.help_done_free, Help.moreAppsUrl);
    }

    @Test
    public void limitedSettingsOffersTheFullVersionAndMoreApps() {
        LimitedSettings settings = Robolectric.buildActivity(LimitedSettings.class).setup().get();
        assertEquals(settings.getString(R.string.limited_settings_title_buy),
                ((TextView) settings.findViewById(R.id.limited_settings_title)).getText().toString());
        // On this screen the licence button opens the buy URL rather than starting a check.
        assertOpensAndFinishes(settings, R.id.limited_settings_license_check, Help.getBuyUrl());
        assertOpensAndFinishes(Robolectric.buildActivity(LimitedSettings.class).setup().get(),
                R.id.limited_settings_more_apps, Help.moreAppsUrl);
    }

    @Test
    public void licenceCheckIsRefusedAndOneRunsAtATime() {
        LimitedSettings settings = Robolectric.buildActivity(LimitedSettings.class).setup().get();
        // A SurfaceListener is installed as the screen's checker so its calls can be made
        // directly.
        SurfaceListener checker = new SurfaceListener(settings, settings.getApplication());
        settings.licenseChecker = checker;
        LicenseCallback callback = new LicenseCallback(settings);

        // The first request starts a check. A second request, made before the main looper has run,
        // is refused because one still counts as running.
        assertTrue(checker.checkLicense(callback));
        assertFalse(checker.checkLicense(callback));
        // The refusal's effects appear only once the looper drains: no grant, the failure text on
        // the button, and room for a new check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.licenseGranted);
        assertEquals(settings.getString(R.string.limited_settings_license_failed), settings.checkButton.getText().toString());
        assertTrue(checker.checkLicense(callback));
    }
}
