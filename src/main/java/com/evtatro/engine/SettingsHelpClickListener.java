/*
 * Opens Help when the settings' help preference is clicked.
 */
package com.evtatro.engine;

import android.content.Intent;
import android.preference.Preference;

final class SettingsHelpClickListener implements Preference.OnPreferenceClickListener
{
        final WallpaperSettings settings;

        SettingsHelpClickListener(WallpaperSettings settings)
        {
            this.settings = settings;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
        	// The settings activity serves both as the intent's context and as the one that starts
        	// Help.
        	settings.startActivity(new Intent(settings, Help.class));
        	// Returning true marks the click as handled.
        	return true;
        }
}
