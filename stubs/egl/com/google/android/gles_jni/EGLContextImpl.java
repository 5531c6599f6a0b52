/*
 * Test stand-in for the device's EGL context, which EGL10's own constants build; the real one
 * loads native code that Robolectric does not run. See javax.microedition.khronos.egl.EGLContext.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long handle) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
