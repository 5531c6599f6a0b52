/*
 * Accepts a new play-sound choice, as SettingsChangeListener accepts a new density.
 */
package com.evtatro.engine;

final class TertiarySettingsChangeListener extends SettingsChangeListener
{
        TertiarySettingsChangeListener(WallpaperSettings theProject)
        {
            super(theProject);
        }
}
