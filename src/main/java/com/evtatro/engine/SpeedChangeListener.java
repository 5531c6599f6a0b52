/*
 * Accepts a new rain speed, as SettingsChangeListener accepts a new density.
 */
package com.evtatro.engine;

final class SpeedChangeListener extends SettingsChangeListener
{
        SpeedChangeListener(WallpaperSettings settings)
        {
            super(settings);
        }
}
