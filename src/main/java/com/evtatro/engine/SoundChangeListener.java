/*
 * Accepts a new play-sound choice, as SettingsChangeListener accepts a new density.
 */
package com.evtatro.engine;

final class SoundChangeListener extends SettingsChangeListener
{
        SoundChangeListener(WallpaperSettings settings)
        {
            super(settings);
        }
}
