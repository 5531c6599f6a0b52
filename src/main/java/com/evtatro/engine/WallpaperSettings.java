/*
 * Preference screen for the wallpaper, backed by the shared preferences file "WallpaperSettings".
 * It also holds static readers that the renderer side calls for background, density, speed, sound
 * and keep-screen-on. onCreate wires a listener to each preference and takes a snapshot of the
 * background value; onPause compares that value again and passes whether anything changed to
 * RainRenderer.requestReload. A picked image comes back through onActivityResult, where it is
 * center-cropped, scaled to 1024 by 1024 and saved as a private JPEG that loadBackground later
 * decodes.
 */
package com.evtatro.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;

import com.evtatro.rain.free.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperSettings extends PreferenceActivity {
	private boolean backgroundChanged = false;
	private int lastBackgroundStyle = 0;
	private Preference helpPreference;
	private Preference moreAppsPreference;
	private ListPreference backgroundPreference;
	
	/**
	 * Decodes the JPEG that onActivityResult saves in private storage. It returns null when the
	 * file is missing or cannot be decoded, so callers must handle null.
	 */
	public static Bitmap loadBackground(Context context) {
		Bitmap result = null;
		
		String filename = "bacground.jpg";
		FileInputStream in = null;

		try {
			in = context.openFileInput(filename);
			result = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			result = null;
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
				in = null;
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
				}
			}
		}

		return result;
	}
	
	/**
	 * Called by BackgroundChangeListener. It runs SurfaceListener.prepareCheck before
	 * LimitedSettings starts, and the true result reports the event as handled.
	 */
	static boolean openLimitedSettings(WallpaperSettings settings) {
		SurfaceListener.prepareCheck();
		settings.startActivity(new Intent(settings, LimitedSettings.class));
		return true;
	}
	
	/**
	 * Turns the stored background choice into an int. For choices 0 to 6, the frosted flag negates
	 * the result; any other choice returns R.raw.background_cloud without a sign change.
	 */
	public static int getBackgroundResource(Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				"WallpaperSettings", 0);

		boolean frosted = settings.getBoolean(context
				.getString(R.string.preference_background_frosted), false);

		String backgroundChoice = context.getSharedPreferences(
				"WallpaperSettings", 0).getString(
				context.getString(R.string.preference_background_change), "1");

		int backgroundId = 0;
		// The stored value is a string, "1" by default; a non-numeric string makes parseInt throw
		// NumberFormatException.
		int id = Integer.parseInt(backgroundChoice);
		switch (id) {
		case 0:
			// Example: choice "0" gives 1, or -1 when frosted is on.
			backgroundId = 1 * ((!frosted)?1:-1);
			break;
		case 1:
			backgroundId = R.raw.background_cloud * ((!frosted)?1:-1);
			break;
		case 2:
			backgroundId = R.raw.background_forest * ((!frosted)?1:-1);
			break;
		case 3:
			backgroundId = R.raw.background_lake * ((!frosted)?1:-1);
			break;
		case 4:
			backgroundId = R.raw.background_city * ((!frosted)?1:-1);
			break;
		case 5:
			backgroundId = R.raw.background_night * ((!frosted)?1:-1);
			break;
		case 6:
			backgroundId = R.raw.background_dusk * ((!frosted)?1:-1);
			break;
		
		// Reached for any choice outside 0 to 6; frosted has no effect here.
		default:
			backgroundId = R.raw.background_cloud;
		}

		return (backgroundId);
	}

	/**
	 * Density and speed default to 5 when never set. These readers use the same file the
	 * preference screen writes.
	 */
	public static int getRainDensity(Context context) {
		return context.getSharedPreferences("WallpaperSettings", 0).getInt(
				context.getString(R.string.preference_rain_density), 5);
	}

	public static int getRainSpeed(Context context) {
		return context.getSharedPreferences("WallpaperSettings", 0).getInt(
				context.getString(R.string.preference_rain_speed), 5);
	}

	public static boolean isPlaySoundEnabled(Context context) {
		return context.getSharedPreferences("WallpaperSettings", 0)
				.getBoolean(
						context
								.getString(R.string.preference_play_sound),
						false);
	}

	public static boolean isKeepScreenOnEnabled(Context context) {
		return context.getSharedPreferences("WallpaperSettings", 0).getBoolean(
				context.getString(R.string.preference_keep_screen_on), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or any other request code leaves the saved background untouched.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case 1:
			Uri imageUri = data.getData();
			if (imageUri != null) {
				// Scale & save image.
				Bitmap imageBitmap = null;

				try {
					imageBitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), imageUri);
				} catch (Exception e) {
					imageBitmap = null;
				}

				// Scale & save to internal storage
				if (imageBitmap != null) {

					Bitmap scaledBitmap = null;
					if (imageBitmap == null)
						scaledBitmap = null;
					else {
						// Any size other than exactly 1024 by 1024 is redrawn; an image already
						// 1024 square is saved as is.
						if (imageBitmap.getWidth() != 1024
								|| imageBitmap.getHeight() != 1024) {
							scaledBitmap = Bitmap.createBitmap(1024, 1024,
									Bitmap.Config.ARGB_8888);
							if (scaledBitmap == null) {
								imageBitmap.recycle();
								scaledBitmap = null;
							} else {

								Canvas canvas = new Canvas(scaledBitmap);
								Paint paint = new Paint();
								Rect dst = new Rect(0, 0, 1024, 1024); // Dest
																		// size
								Rect src = new Rect(0, 0, imageBitmap
										.getWidth(), imageBitmap.getHeight());

								int w = imageBitmap.getWidth();
								int h = imageBitmap.getHeight();

								float ratio = ((float) w) / ((float) h);

								// Crop the source to a centered square
								if (ratio > 1) {
									int offset = (int) ((w - 1f * h) / 2f);
									src.set(offset, 0, w - offset, h);
								}
								
								else if (ratio < 1) {
									// Example: 1200x1600 gives an offset of 200, so src keeps the
									// full width and spans y 200 to 1400. A square of another size
									// keeps its whole area.
									int offset = (int) ((h - w / 1f) / 2f);
									src.set(0, offset, w, h - offset);
								}

								paint.setAntiAlias(true);
								paint.setDither(true);
								paint.setFilterBitmap(true);
								canvas.drawARGB(0, 0, 0, 0);
								canvas.drawBitmap(imageBitmap, src, dst, paint);
								// The source is recycled as soon as it has been drawn into the new
								// bitmap, to free its pixel memory early.
								imageBitmap.recycle();
								imageBitmap = null;
							}
						} else {
							// The image is already the target size, so the same bitmap is saved
							// and then recycled below.
							scaledBitmap = imageBitmap;
						}

						if (scaledBitmap != null) {
							String filename = "bacground.jpg";
							FileOutputStream out = null;
							try {
								// MODE_PRIVATE replaces any earlier saved image, and the image is
								// written as a quality-90 JPEG.
								out = openFileOutput(filename, MODE_PRIVATE);
								scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
								out.flush();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (out != null) {
									try {
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}

							scaledBitmap.recycle();
							scaledBitmap = null;
							// Makes onPause request a reload even when the background choice
							// itself is unchanged.
							backgroundChanged = true;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stays true when the extra is absent; FullScreenActivity passes false.
		boolean launchedFromChooser = true;
		Intent intent = getIntent();
		if (intent != null)
			launchedFromChooser = intent.getBooleanExtra(
					"LaunchedFromWallpaperChooser", true);

		// Must come before addPreferencesFromResource, so the screen reads and writes the same
		// file the static getters use.
		getPreferenceManager().setSharedPreferencesName("WallpaperSettings");

		addPreferencesFromResource(R.xml.wallpaper_settings);
		setTitle(R.string.wallpaper_settings_title);

		backgroundPreference = (ListPreference) findPreference(getString(R.string.preference_background_change));
		if (backgroundPreference != null) {
			
			backgroundPreference.setOnPreferenceChangeListener(new BackgroundChangeListener(this));
		}
		
		PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference(getString(R.string.preference_screen));
		moreAppsPreference = findPreference(getString(R.string.preference_more_app));
		if (moreAppsPreference != null) {
			// moreAppsUrl is a non-null constant, so the entry is kept and wired.
			if (Help.moreAppsUrl != null) {
				moreAppsPreference.setOnPreferenceClickListener(new MoreAppsClickListener(this));
			} else if (preferenceScreen != null) {
				preferenceScreen.removePreference(moreAppsPreference);
			}
		}

		helpPreference = findPreference(getString(R.string.preference_help));
		if (helpPreference != null) {
			helpPreference.setOnPreferenceClickListener(new SettingsHelpClickListener(this));
			// When opened from FullScreenActivity, the help entry is removed, because that
			// activity's menu already offers help.
			if (!launchedFromChooser) {
				if (preferenceScreen != null)
					preferenceScreen.removePreference(helpPreference);
			}
		}

		Preference densityPreference = findPreference(getString(R.string.preference_rain_density));
		if (densityPreference != null) {
			densityPreference.setOnPreferenceChangeListener(new SettingsChangeListener(this));
		}
		
		Preference speedPreference = findPreference(getString(R.string.preference_rain_speed));
		if (speedPreference != null) {
			speedPreference.setOnPreferenceChangeListener(new SpeedChangeListener(this));
		}
		
		Preference soundPreference = findPreference(getString(R.string.preference_play_sound));
		if (soundPreference != null) {
			soundPreference.setOnPreferenceChangeListener(new SoundChangeListener(this));
		}

		// Snapshot that onPause compares against to detect a background change made in this
		// session.
		lastBackgroundStyle = getBackgroundResource(this);
		backgroundChanged = false;		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		int newBackgroundStyle = getBackgroundResource(this);

		if (lastBackgroundStyle != newBackgroundStyle) {
			backgroundChanged = true;
		}

		// Runs on every pause, passing true if an image was saved or the background value differs
		// from the snapshot.
		RainRenderer.requestReload(backgroundChanged);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
