package com.evtatro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** The live wallpaper, driven as the host drives its engine. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /** The host attaches each engine, which tells it whether it is a preview. */
    static WallpaperService.Engine engine(boolean preview) throws Exception {
        // isPreview() reads mIsPreview from the attached IWallpaperEngineWrapper, so one is
        // supplied here.
        WallpaperService.Engine engine = Robolectric.setupService(Wallpaper.class).onCreateEngine();
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // Unsafe.allocateInstance makes the wrapper without running its constructor, and only its
        // preview field is then set.
        Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        // The calls follow the host's order: create, surface created, surface sized to 480 by 800,
        // then shown.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * Counts the occupied cells in the first 100 rows of every column.
     */
    static int drops(DropGrid grid) {
        int drops = 0;
        for (int column = 0; column < grid.getColumns(); column++)
            for (int row = 0; row < 100; row++)
                if (grid.isOccupied(column, row))
                    drops++;
        return drops;
    }

    /**
     * Polls every 10 ms until the condition holds or the time runs out, then makes one last check
     * so that a success at the deadline still counts.
     */
    static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        return condition.getAsBoolean();
    }

    @Test(timeout = 20000)
    public void rainRunsWhileShownAndEndsWithTheEngine() throws Exception {
        WallpaperService.Engine engine = engine(false);
        RainRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
        RenderThread renderThread = ReflectionHelpers.getField(engine, "renderThread");
        Thread thread = ReflectionHelpers.getField(renderThread, "thread");

        // More than two drops show that frames are being drawn.
        assertTrue("drops gather", within(5000, () -> drops(renderer.grid) > 2));
        // An x offset of 0.5 reaches the grid unchanged as its scroll offset.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 120, 0);
        assertEquals(0.5f, renderer.grid.getScrollOffset(), 0);

        engine.onVisibilityChanged(false);
        // Once the engine is hidden, the render thread parks in WAITING and the drop count holds
        // still over 200 ms.
        assertTrue(within(2000, () -> thread.getState() == Thread.State.WAITING));
        int hidden = drops(renderer.grid);
        Thread.sleep(200);
        assertEquals(hidden, drops(renderer.grid));

        engine.onDestroy();
        // The thread has already ended by the time onDestroy returns.
        assertFalse(thread.isAlive());
    }

    @Test(timeout = 20000)
    public void previewStartsPausedAndRunsOnceTouched() throws Exception {
        WallpaperService.Engine engine = engine(true);
        RainRenderer renderer = ReflectionHelpers.getField(engine, "renderer");

        Thread.sleep(500);
        // A preview starts paused, so no drops appear in half a second.
        assertEquals(0, drops(renderer.grid));

        // A finger down starts the preview's rain.
        engine.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(within(5000, () -> drops(renderer.grid) > 0));
        engine.onDestroy();
    }

    @Test(timeout = 20000)
    public void aSecondEngineTakesTheSharedContextOnceTheFirstIsHidden() throws Exception {
        WallpaperService.Engine first = engine(false);
        RainRenderer firstRenderer = ReflectionHelpers.getField(first, "renderer");
        assertTrue(within(5000, () -> drops(firstRenderer.grid) > 0));

        WallpaperService.Engine second = engine(false);
        RainRenderer secondRenderer = ReflectionHelpers.getField(second, "renderer");
        Thread.sleep(500);
        // While the first engine is visible, the second draws nothing.
        assertEquals(0, drops(secondRenderer.grid));

        first.onVisibilityChanged(false);
        // Hiding the first engine lets the second start raining.
        assertTrue(within(5000, () -> drops(secondRenderer.grid) > 0));
        first.onDestroy();
        second.onDestroy();
    }
}
