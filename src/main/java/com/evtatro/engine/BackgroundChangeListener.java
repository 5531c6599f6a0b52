/*
 * Intercepts changes to the background choice and opens LimitedSettings in their place.
 */
package com.evtatro.engine;

import android.preference.Preference;

final class BackgroundChangeListener implements Preference.OnPreferenceChangeListener
{
        final WallpaperSettings settings;

        BackgroundChangeListener(WallpaperSettings settings)
        {
            this.settings = settings;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue)
        {
            WallpaperSettings.openLimitedSettings(settings);
        	
            // Returning false rejects the new value, so the stored background choice stays as it
            // was.
            return false;
        }
}
