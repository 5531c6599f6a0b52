/*
 * Draws the rain on the glass: drops that land in the free cells of a DropGrid and streaks that run
 * down its columns and wipe the drops they pass, over the chosen background, which the scroll
 * offset pans and frosted glass whitens. The live wallpaper drives it from its RenderThread and
 * FullScreenActivity from a GLSurfaceView. Several renderers live at once, so the static
 * requestReload, handleTouch and wakeUp only count requests; each renderer compares the counts
 * with its own on its next frame.
 */
package com.evtatro.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.evtatro.rain.free.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class RainRenderer implements GLSurfaceView.Renderer {
	/**
	 * At most one streak runs down each column, so this also caps DropGrid's columns.
	 */
	public static final int initialStreakCount = 32;

	/** The longest step, in seconds, that one frame advances the rain, so a pause makes no jump. */
	private static final float MAX_STEP = 0.1f;
	private static final float STREAK_LENGTH = 0.12f;

	private static final String BACKGROUND_VERTEX = "attribute vec2 aPosition; attribute vec2 aTexCoord;"
			+ " varying vec2 vTexCoord;"
			+ " void main() { vTexCoord = aTexCoord; gl_Position = vec4(aPosition, 0.0, 1.0); }";
	private static final String BACKGROUND_FRAGMENT = "precision mediump float; uniform sampler2D uTexture;"
			+ " uniform float uFrost; varying vec2 vTexCoord;"
			+ " void main() { gl_FragColor = mix(texture2D(uTexture, vTexCoord), vec4(1.0), uFrost); }";
	private static final String DROP_VERTEX = "attribute vec2 aPosition; uniform vec2 uScale; uniform float uPointSize;"
			+ " void main() { gl_Position = vec4(aPosition * uScale, 0.0, 1.0); gl_PointSize = uPointSize; }";
	private static final String DROP_FRAGMENT = "precision mediump float; uniform vec4 uColor; uniform float uRound;"
			+ " void main() { if (uRound > 0.5 && length(gl_PointCoord - vec2(0.5)) > 0.5) discard; gl_FragColor = uColor; }";

	private static volatile int reloadCount = 0;
	private static volatile int backgroundCount = 0;
	private static volatile int wakeCount = 0;

	private final Context context;
	final DropGrid grid = new DropGrid();
	private final Point cell = new Point();
	private float[] dropX = new float[0];
	private float[] dropY = new float[0];
	private final float[] streakY = new float[initialStreakCount];
	private final float[] streakDelay = new float[initialStreakCount];
	private FloatBuffer vertices;

	private int seenReload;
	private int seenBackground;
	private int seenWake;
	private int density;
	private int speed;
	private boolean playSound;
	private boolean keepScreenOn;
	private boolean paused = false;
	private boolean rainEnabled = true;
	private MediaPlayer player;

	private int width;
	private int height;
	private long lastFrame;
	private float spawnBudget;
	private int backgroundProgram;
	private int dropProgram;
	private int texture;
	private boolean frosted;

	public RainRenderer(Context context) {
		this.context = context;
		synchronized (RainRenderer.class) {
			seenReload = reloadCount;
			seenBackground = backgroundCount;
			seenWake = wakeCount;
		}
		readSettings();
	}

	/**
	 * Every renderer re-reads the settings on its next frame, and reloads its background where
	 * backgroundChanged.
	 */
	public static synchronized void requestReload(boolean backgroundChanged) {
		reloadCount++;
		if (backgroundChanged)
			backgroundCount++;
	}

	/**
	 * Every renderer leaves its paused state on its next frame, so a touched preview runs.
	 */
	public static synchronized void handleTouch() {
		wakeCount++;
	}

	public static void wakeUp() {
		handleTouch();
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
		updateState();
	}

	public synchronized void setRainEnabled(boolean rainEnabled) {
		this.rainEnabled = rainEnabled;
		updateState();
	}

	public void pauseRain() {
		setPaused(true);
	}

	public synchronized void resumeRain() {
		paused = false;
		readSettings();
		updateState();
	}

	public synchronized void setScrollPosition(float offset) {
		grid.setScrollOffset(offset);
	}

	/**
	 * Stops the sound for good and lets go of the GL handles; the context that owns them frees
	 * them when it goes.
	 */
	public synchronized void release() {
		rainEnabled = false;
		updateState();
		if (player != null) {
			player.release();
			player = null;
		}
		texture = backgroundProgram = dropProgram = 0;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new context holds none of the old handles.
		texture = 0;
		backgroundProgram = program(BACKGROUND_VERTEX, BACKGROUND_FRAGMENT);
		dropProgram = program(DROP_VERTEX, DROP_FRAGMENT);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		loadBackground();
		lastFrame = System.nanoTime();
	}

	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		this.width = width;
		this.height = height;
		setupGrid();
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		long now = System.nanoTime();
		float step = Math.min((now - lastFrame) / 1e9f, MAX_STEP);
		lastFrame = now;

		if (seenWake != wakeCount) {
			seenWake = wakeCount;
			paused = false;
			updateState();
		}
		if (seenReload != reloadCount) {
			seenReload = reloadCount;
			readSettings();
			updateState();
		}
		if (seenBackground != backgroundCount) {
			seenBackground = backgroundCount;
			loadBackground();
		}

		if (rainEnabled && !paused)
			advance(step);
		draw();
	}

	private void readSettings() {
		int oldDensity = density;
		density = WallpaperSettings.getRainDensity(context);
		speed = WallpaperSettings.getRainSpeed(context);
		playSound = WallpaperSettings.isPlaySoundEnabled(context);
		keepScreenOn = WallpaperSettings.isKeepScreenOnEnabled(context);
		if (density != oldDensity && height > 0)
			setupGrid();
	}

	/**
	 * Plays the sound and keeps the full-screen activity's screen on only while the rain runs.
	 */
	private void updateState() {
		boolean running = rainEnabled && !paused;
		if (running && playSound && player == null) {
			// Null where the platform cannot play it; the rain goes on without sound.
			player = MediaPlayer.create(context, R.raw.rain);
			if (player != null)
				player.setLooping(true);
		}
		if (player != null) {
			if (running && playSound) {
				if (!player.isPlaying())
					player.start();
			} else if (player.isPlaying()) {
				player.pause();
			}
		}
		if (context instanceof FullScreenActivity)
			((FullScreenActivity) context).handler.sendEmptyMessage(running && keepScreenOn ? 1 : 0);
	}

	/**
	 * The grid spans the screen's aspect ratio by 1 each way from the centre, with nearly square
	 * cells, more of them the denser the rain.
	 */
	private void setupGrid() {
		float halfWidth = (float) width / height;
		int columns = 4 + 2 * density;
		int rows = Math.max(1, Math.round(columns / halfWidth));
		grid.setup(columns, rows, halfWidth, 1);
		int cells = grid.getColumns() * rows;
		dropX = new float[cells];
		dropY = new float[cells];
		vertices = ByteBuffer.allocateDirect(4 * Math.max(2 * cells, 4 * initialStreakCount))
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int column = 0; column < grid.getColumns(); column++)
			restartStreak(column);
	}

	private void restartStreak(int column) {
		streakY[column] = grid.rowToY(grid.randomRow());
		streakDelay[column] = DropGrid.random.nextFloat() * 3;
	}

	private void advance(float step) {
		spawnBudget += step * density * 2;
		while (spawnBudget >= 1) {
			spawnBudget -= 1;
			cell.set(-1, -1);
			grid.pickFreeCell(cell);
			if (cell.x >= 0) {
				grid.markOccupied(cell.x, cell.y);
				int index = cell.x + cell.y * grid.getColumns();
				dropX[index] = grid.columnToX(cell.x, false);
				dropY[index] = grid.rowToY(cell.y);
			}
		}

		float fall = (0.2f + 0.15f * speed) * step;
		for (int column = 0; column < grid.getColumns(); column++) {
			if (streakDelay[column] > 0) {
				streakDelay[column] -= step;
				continue;
			}
			int fromRow = grid.yToRow(streakY[column]);
			streakY[column] -= fall;
			for (int row = fromRow; row <= grid.yToRow(streakY[column]); row++)
				grid.clearOccupied(column, row);
			if (streakY[column] < -grid.getHalfHeight())
				restartStreak(column);
		}
	}

	private void draw() {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		// The square texture is wider than a portrait screen, so the scroll offset pans it.
		float aspect = (float) width / height;
		float u0 = 0, u1 = 1, v0 = 0, v1 = 1;
		if (aspect < 1) {
			u0 = grid.getScrollOffset() * (1 - aspect);
			u1 = u0 + aspect;
		} else {
			v0 = (1 - 1 / aspect) / 2;
			v1 = 1 - v0;
		}
		vertices.clear();
		vertices.put(new float[] { -1, -1, u0, v1, 1, -1, u1, v1, -1, 1, u0, v0, 1, 1, u1, v0 });
		GLES20.glUseProgram(backgroundProgram);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1f(GLES20.glGetUniformLocation(backgroundProgram, "uFrost"), frosted ? 0.35f : 0);
		attribute(backgroundProgram, "aPosition", 0, 4);
		attribute(backgroundProgram, "aTexCoord", 2, 4);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glUseProgram(dropProgram);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(dropProgram, "uScale"), 1 / aspect, 1);
		GLES20.glUniform4f(GLES20.glGetUniformLocation(dropProgram, "uColor"), 0.85f, 0.9f, 1, 0.6f);

		vertices.clear();
		int drops = 0;
		for (int index = 0; index < dropX.length; index++) {
			if (grid.isOccupied(index % grid.getColumns(), index / grid.getColumns())) {
				vertices.put(dropX[index]).put(dropY[index]);
				drops++;
			}
		}
		GLES20.glUniform1f(GLES20.glGetUniformLocation(dropProgram, "uPointSize"), 0.5f * width / grid.getColumns());
		GLES20.glUniform1f(GLES20.glGetUniformLocation(dropProgram, "uRound"), 1);
		attribute(dropProgram, "aPosition", 0, 2);
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, drops);

		vertices.clear();
		int streaks = 0;
		for (int column = 0; column < grid.getColumns(); column++) {
			if (streakDelay[column] <= 0) {
				float x = grid.columnToX(column, true);
				vertices.put(x).put(streakY[column]).put(x).put(streakY[column] + STREAK_LENGTH);
				streaks++;
			}
		}
		GLES20.glUniform1f(GLES20.glGetUniformLocation(dropProgram, "uRound"), 0);
		attribute(dropProgram, "aPosition", 0, 2);
		GLES20.glDrawArrays(GLES20.GL_LINES, 0, 2 * streaks);
	}

	private void attribute(int program, String name, int offset, int stride) {
		int location = GLES20.glGetAttribLocation(program, name);
		vertices.position(offset);
		GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 4 * stride, vertices);
		GLES20.glEnableVertexAttribArray(location);
	}

	/**
	 * Choice 0 is the user's own image, or the cloud where none is saved; a negative id is frosted.
	 */
	private void loadBackground() {
		int id = WallpaperSettings.getBackgroundResource(context);
		frosted = id < 0;
		id = Math.abs(id);
		Bitmap bitmap = (id == 1) ? WallpaperSettings.loadBackground(context) : null;
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(context.getResources(), (id == 1) ? R.raw.background_cloud : id);

		if (texture == 0) {
			int[] textures = new int[1];
			GLES20.glGenTextures(1, textures, 0);
			texture = textures[0];
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	private static int program(String vertexSource, String fragmentSource) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);
		return program;
	}

	private static int shader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
