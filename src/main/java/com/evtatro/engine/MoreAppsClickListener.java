/*
 * Opens the more-apps market search through Help.openMoreApps when its preference is clicked.
 */
package com.evtatro.engine;

import android.preference.Preference;

final class MoreAppsClickListener implements Preference.OnPreferenceClickListener
{
        final WallpaperSettings settings;

        MoreAppsClickListener(WallpaperSettings settings)
        {
            this.settings = settings;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
        	Help.openMoreApps(settings);
        	// Returning true marks the click as handled, so no default preference action follows.
        	return true;
        }
}
