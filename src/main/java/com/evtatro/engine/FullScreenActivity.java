/*
 * Runs the rain scene as a standalone full-screen activity. onCreate builds an OpenGL ES 2
 * GLSurfaceView driven by a RainRenderer, and the lifecycle callbacks keep the view and renderer
 * in step. Pause and resume go to the view first and then pause or resume the rain, and destroy
 * releases the renderer. Back opens the options menu, whose items lead to the wallpaper chooser,
 * settings, help, a market page or exit.
 */
package com.evtatro.engine;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Toast;

import com.evtatro.rain.free.R;

public class FullScreenActivity extends Activity {

	// For our OpenGL view
	private GLSurfaceView glView = null;
	private RainRenderer renderer = null;
	public Handler handler = new KeepScreenOnHandler(this);

	
	@Override
	public void onBackPressed() {
		
		// Back does not close the activity; the user leaves through the menu's exit item, which
		// calls finish.
		this.openOptionsMenu();
	}

	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		// Create the view
		glView = new GLSurfaceView(this);
		// Configure to use OpenGL ES 2
		glView.setEGLContextClientVersion(2);

		// Now make the view and its renderer
		renderer = new RainRenderer(this);

		// Bind things together
		glView.setRenderer(renderer);

		// And thats it, the view is the only view of our activity
		setContentView(glView);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option, menu);
		return true;
	}
	
	@Override 
	protected void onDestroy()
	{
		super.onDestroy();
		if (renderer != null)
			renderer.release();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) 
		{
			case R.id.option_wallpaper:
				{
					try {
						// If no activity handles the chooser intent, startActivity throws, and the
						// catch shows the long error toast instead of the hint.
						startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
						Toast.makeText(this,	R.string.free_setlivewallpaper_select, Toast.LENGTH_SHORT).show();
					}
					catch (Exception e) {
						Toast.makeText(this,	R.string.error_livewallpaperchoose_activity_not_found, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.option_settings:
				{
					Intent intent = new Intent(this,	WallpaperSettings.class);
					// false tells WallpaperSettings it was opened from here, which makes it remove
					// its help entry.
					intent.putExtra("LaunchedFromWallpaperChooser", false);
					startActivity(intent);
				}
				break;
			case R.id.option_help:
				{
					startActivity(new Intent(this, Help.class));
				}
				break;
			case R.id.option_more:
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=com.evtatro.anipet.aquarium.ad"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
				}
				break;
			case R.id.option_exit:
				finish();
				break;
		}		
		
		// Returns true even for unmatched ids, so every selection counts as handled.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	
		if (renderer!=null)
			renderer.pauseRain();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
		
		if (renderer!=null)
			renderer.resumeRain();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// While a renderer exists, every touch is consumed, and only a finger-up reaches
		// RainRenderer.wakeUp.
		if (renderer!=null) {
			
			if (event.getAction()==MotionEvent.ACTION_UP)
				RainRenderer.wakeUp();
			
			return true;
		} 
		else 
		{
			return super.onTouchEvent(event);
		}		
	}
}
