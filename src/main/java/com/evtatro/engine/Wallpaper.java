/*
 * Live wallpaper service whose onCreateEngine gives each wallpaper instance its own RainEngine,
 * renderer and render thread.
 */
package com.evtatro.engine;

import android.service.wallpaper.WallpaperService;

public class Wallpaper extends WallpaperService {

	@Override
	public void onCreate() {

		
		super.onCreate();		
	}

	@Override
	public Engine onCreateEngine() {

		return new RainEngine(this);
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
}
