/*
 * Chooses the OpenGL ES 2 renderable EGL config whose red, green and blue sizes match the ones a
 * subclass sets, with at least depthSize bits of depth.
 */
package com.evtatro.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

abstract class ComponentSizeChooser implements GLSurfaceView.EGLConfigChooser
{
    /**
     * EGL10 declares no constant for the OpenGL ES 2 renderable-type bit, so the bit is declared
     * here for the spec below.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * chooseConfig reads these four sizes on every call, so a subclass must set them before the GL
     * thread asks for a config.
     */
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int depthSize;

    public ComponentSizeChooser()
    {
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
    {
        int[] spec = { EGL10.EGL_RED_SIZE, redSize, EGL10.EGL_GREEN_SIZE, greenSize,
                EGL10.EGL_BLUE_SIZE, blueSize, EGL10.EGL_DEPTH_SIZE, depthSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
        int[] count = new int[1];
        // The first call passes no array and only learns how many configs match; the second fills
        // an array of exactly that size.
        egl.eglChooseConfig(display, spec, null, 0, count);
        EGLConfig[] configs = new EGLConfig[count[0]];
        egl.eglChooseConfig(display, spec, configs, configs.length, count);

        // eglChooseConfig treats colour sizes as minimums, so it can also return, say, 8-8-8
        // configs when 5-6-5 was asked for; this loop keeps only an exact colour match.
        for (EGLConfig config : configs) {
            if (attribute(egl, display, config, EGL10.EGL_RED_SIZE) == redSize
                    && attribute(egl, display, config, EGL10.EGL_GREEN_SIZE) == greenSize
                    && attribute(egl, display, config, EGL10.EGL_BLUE_SIZE) == blueSize
                    && attribute(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= depthSize)
                return config;
        }
        // Also reached when no config matched at all; the sizes run together, so 5, 6, 5 reads
        // "565".
        throw new IllegalArgumentException("No EGL config matches " + redSize + greenSize + blueSize);
    }

    private static int attribute(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
    {
        int[] value = new int[1];
        // A failed query counts as 0, which fails a nonzero colour check.
        return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
    }
}
