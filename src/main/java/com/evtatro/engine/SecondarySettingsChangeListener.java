/*
 * Accepts a new rain speed, as SettingsChangeListener accepts a new density.
 */
package com.evtatro.engine;

final class SecondarySettingsChangeListener extends SettingsChangeListener
{
        SecondarySettingsChangeListener(WallpaperSettings theProject)
        {
            super(theProject);
        }
}
