/*
 * Creates the window surface on the engine's SurfaceHolder.
 */
package com.evtatro.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

final class DefaultWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory
{
    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
    {
        // nativeWindow is what the caller passes, which is the SurfaceHolder in RenderThread; a
        // null attribute list keeps EGL's defaults.
        return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
    {
        // RenderThread unbinds the surface with eglMakeCurrent before it calls this.
        egl.eglDestroySurface(display, surface);
    }
}
