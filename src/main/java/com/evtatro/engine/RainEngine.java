/*
 * Wallpaper engine that pairs one RainRenderer with its own RenderThread. The constructor builds
 * the renderer, adds an RGB 565 config chooser and default context and window surface factories,
 * and starts the thread before any surface exists. Surface callbacks go to the thread, visibility
 * toggles both the rain and the thread's pause state, and touches and scroll offsets go to the
 * renderer. onDestroy releases the renderer and then shuts down the thread.
 */
package com.evtatro.engine;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class RainEngine extends WallpaperService.Engine
{
    private RenderThread renderThread = null; 
    private RainRenderer renderer = null;
    private GLSurfaceView.EGLConfigChooser configChooser;
    private GLSurfaceView.EGLContextFactory contextFactory;
    private GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory;
    private GLProvider glProvider;	
	
	final Wallpaper wallpaper;
	
    @Override 
    public void onCreate(SurfaceHolder surfaceHolder) 
    {
    	super.onCreate(surfaceHolder);    	
    }

    @Override 
    public void onDestroy() 
    { 
    	super.onDestroy();

        if (renderer != null)
            renderer.release();        
        renderThread.shutdown();
    }

    @Override 
    public void onSurfaceCreated(SurfaceHolder holder) 
    {
    	super.onSurfaceCreated(holder);
        renderThread.surfaceCreated(holder);        
        
        // A preview starts paused, while the real wallpaper starts running.
        if (renderer != null)
            renderer.setPaused(isPreview());
    }

    @Override 
    public void onSurfaceDestroyed(SurfaceHolder holder) 
    {
    	renderThread.surfaceDestroyed();
        super.onSurfaceDestroyed(holder);
    }
    
    @Override 
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
        super.onSurfaceChanged(holder, format, width, height);

        renderThread.surfaceChanged(width, height);
        // A surface change while hidden forces the hidden path, so the thread stays paused and the
        // rain stays off.
        if (! isVisible())
            onVisibilityChanged(false);
    }

    @Override 
    public void onVisibilityChanged(boolean visible) 
    {
        super.onVisibilityChanged(visible);
        
        if (renderer != null)
            renderer.setRainEnabled(visible);

        if (visible)
        	renderThread.resume();
        else
        	renderThread.pause();
    }

    @Override
    public void onTouchEvent(MotionEvent event) 
    {
        if (renderer != null) {
        	
            int action = event.getAction();
            
            if (action == MotionEvent.ACTION_UP) {
                // After the first finger-up, touch events stop for this engine, so only the first
                // gesture reaches the renderer.
                setTouchEventsEnabled(false);
            }
            
            // Down, move and up each call handleTouch; other actions, such as cancel, go only to
            // super.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) 
            	RainRenderer.handleTouch();
        }

        super.onTouchEvent(event);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xOffsetPixels, int yOffsetPixels) 
    {
        if(renderer != null)
        	renderer.setScrollPosition(xOffset);
    }

    @Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) 
    {
        if (renderer != null) {
            RainRenderer.wakeUp();
        }
        // No result is ever returned, even when resultRequested is true.
        return null;
    }
    
    RainEngine(Wallpaper wallpaper)
    {
    	// Engine is an inner class of WallpaperService, so the outer instance has to be named for
    	// the super constructor call.
    	wallpaper.super();
    	this.wallpaper = wallpaper;
    	
        renderer = new RainRenderer(wallpaper); 
        
        // Set renderer
        if (renderThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        
        if (configChooser == null) {
            configChooser = new Rgb565ConfigChooser();
        }
        
        if (contextFactory == null) {
            contextFactory = new DefaultContextFactory();
        }
        
        if (surfaceFactory == null) {
        	surfaceFactory = new DefaultWindowSurfaceFactory();
        }
        
        renderThread = new RenderThread(this.wallpaper,
        		renderer,
        		configChooser,
        		contextFactory,
        		surfaceFactory,
                this.glProvider);
        
        // The thread starts now and receives its surface later through surfaceCreated.
        renderThread.start();
    }   
}
