/*
 * The wallpaper engine's own GL thread. It waits on one RenderMonitor, shared by every engine,
 * until it has a surface and a size and is not paused. Then it sets up EGL, taking the shared
 * context through the monitor, and draws the renderer continuously. Pausing lets go of the window
 * surface and the context, so another engine's thread can take them; shutdown ends the loop,
 * tears EGL down and waits until the thread has let go.
 */
package com.evtatro.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import java.util.function.BooleanSupplier;

final class RenderThread implements Runnable
{
    private static final RenderMonitor monitor = new RenderMonitor();

    private final GLSurfaceView.Renderer renderer;
    private final GLSurfaceView.EGLConfigChooser configChooser;
    private final GLSurfaceView.EGLContextFactory contextFactory;
    private final GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
    private final GLProvider glProvider;
    // Runs this; Thread's own final resume() leaves no room for this class's resume().
    private final Thread thread = new Thread(this, "RenderThread");

    // Guarded by monitor.
    private SurfaceHolder holder;
    private boolean hasSurface;
    private boolean paused;
    private boolean shouldExit;
    private boolean exited;
    private boolean sizeChanged;
    private int width;
    private int height;

    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext eglContext;
    private EGLSurface eglSurface;
    private GL10 gl;

    RenderThread(Context context, GLSurfaceView.Renderer renderer,
            GLSurfaceView.EGLConfigChooser configChooser, GLSurfaceView.EGLContextFactory contextFactory,
            GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory, GLProvider glProvider)
    {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glProvider = glProvider;
    }

    /**
     * Called by RenderMonitor.release while it holds the monitor.
     */
    static void markReleased(RenderThread thread)
    {
        thread.exited = true;
    }

    void start()
    {
        thread.start();
    }

    @Override
    public void run()
    {
        try {
            guardedRun();
        } catch (InterruptedException e) {
            // Ends the thread like shutdown.
        } finally {
            synchronized (monitor) {
                releaseSurface();
                releaseContext();
            }
            monitor.release(this);
        }
    }

    private void guardedRun() throws InterruptedException
    {
        while (true) {
            boolean created = false;
            boolean changed = false;
            int w, h;
            synchronized (monitor) {
                while (true) {
                    if (shouldExit)
                        return;
                    if (paused || !hasSurface)
                        releaseSurface();
                    if (paused)
                        releaseContext();
                    if (!paused && hasSurface && width > 0 && height > 0) {
                        if (eglContext == null && monitor.acquire(this))
                            createContext();
                        if (eglContext != null) {
                            if (eglSurface == null) {
                                createSurface();
                                created = true;
                                changed = true;
                            }
                            break;
                        }
                    }
                    monitor.wait();
                }
                changed |= sizeChanged;
                sizeChanged = false;
                w = width;
                h = height;
            }

            if (created)
                renderer.onSurfaceCreated(gl, config);
            if (changed)
                renderer.onSurfaceChanged(gl, w, h);
            renderer.onDrawFrame(gl);
            egl.eglSwapBuffers(display, eglSurface);
        }
    }

    private void createContext()
    {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        config = configChooser.chooseConfig(egl, display);
        eglContext = contextFactory.createContext(egl, display, config);
    }

    private void createSurface()
    {
        eglSurface = surfaceFactory.createWindowSurface(egl, display, config, holder);
        egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);
        gl = (GL10) (glProvider != null ? glProvider.getGL() : eglContext.getGL());
    }

    private void releaseSurface()
    {
        if (eglSurface != null) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, display, eglSurface);
            eglSurface = null;
            monitor.notifyAll();
        }
    }

    private void releaseContext()
    {
        if (eglContext != null) {
            contextFactory.destroyContext(egl, display, eglContext);
            egl.eglTerminate(display);
            eglContext = null;
            monitor.releaseIfOwner(this);
        }
    }

    void surfaceCreated(SurfaceHolder holder)
    {
        synchronized (monitor) {
            this.holder = holder;
            hasSurface = true;
            monitor.notifyAll();
        }
    }

    /**
     * Returns once the thread has let go of its window surface.
     */
    void surfaceDestroyed()
    {
        synchronized (monitor) {
            hasSurface = false;
            monitor.notifyAll();
            waitWhile(() -> eglSurface != null);
        }
    }

    void surfaceChanged(int width, int height)
    {
        synchronized (monitor) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
            monitor.notifyAll();
        }
    }

    /**
     * Returns once the thread has stopped drawing and let go of the context.
     */
    void pause()
    {
        synchronized (monitor) {
            paused = true;
            monitor.notifyAll();
            waitWhile(() -> eglContext != null);
        }
    }

    void resume()
    {
        synchronized (monitor) {
            paused = false;
            monitor.notifyAll();
        }
    }

    void shutdown()
    {
        synchronized (monitor) {
            shouldExit = true;
            monitor.notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits, holding the monitor, while busy holds and the thread has not ended.
     */
    private void waitWhile(BooleanSupplier busy)
    {
        try {
            while (busy.getAsBoolean() && !exited)
                monitor.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
