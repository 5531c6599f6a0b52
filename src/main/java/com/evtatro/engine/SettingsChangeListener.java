/*
 * Accepts a new rain density, so that it is stored for the static readers; running rain takes it
 * through the reload that WallpaperSettings.onPause requests.
 */
package com.evtatro.engine;

import android.preference.Preference;

class SettingsChangeListener implements Preference.OnPreferenceChangeListener
{
        final WallpaperSettings settings;

        SettingsChangeListener(WallpaperSettings settings)
        {
            this.settings = settings;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue)
        {
            return true;
        }
}
