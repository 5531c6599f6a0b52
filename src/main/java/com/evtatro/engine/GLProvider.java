/*
 * Supplies a GL instance; RainEngine passes its glProvider field to RenderThread.
 */
package com.evtatro.engine;

import javax.microedition.khronos.opengles.GL;

public interface GLProvider {
    GL getGL();
}
