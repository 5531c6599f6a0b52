/*
 * Asks ComponentSizeChooser for an EGL config with 5, 6 and 5 bits of red, green and blue.
 */
package com.evtatro.engine;

final class Rgb565ConfigChooser extends ComponentSizeChooser
{
    public Rgb565ConfigChooser()
    {
        redSize = 5;
        greenSize = 6;
        blueSize = 5;
    }
}
