/*
 * Runs the live wallpaper engine on a FrameHolder under Robolectric and reads pixels of its drawn
 * frames to check the border, the notch and corner mask, lock screen sizing, the background image
 * and live preference changes. engine() wires the engine as a host would, and frame() shows it
 * with its grow-in already over, runs one main looper task and samples points from holder.frame.
 * Several tests change preferences between frames on one engine, so each check depends on the
 * steps before it.
 */
package velronor.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velronor.borderlight.Fixtures.pickedImage;
import static velronor.borderlight.Fixtures.prefs;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Region;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ImageStore;

/**
 * NATIVE graphics makes Canvas really rasterize, which every pixel read from holder.frame relies
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Each engine() call replaces this, and frame() always reads the latest one.
     */
    FrameHolder holder;

    @Before
    public void introRan() {
        // This runs before each test, so every engine starts from the default preferences unless a
        // test overrides them first.
        MainActivity.setDefaultPreferences(app);
    }

    /** Creates the engine as the wallpaper host does, on a width x height surface. */
    BorderlightWallpaperService.BorderlightEngine engine(int width, int height) {
        holder = new FrameHolder(width, height);
        BorderlightWallpaperService.BorderlightEngine engine = (BorderlightWallpaperService.BorderlightEngine)
                Robolectric.setupService(BorderlightWallpaperService.class).onCreateEngine();
        // onCreate must come before onSurfaceChanged, which gives the engine the size that all
        // sampled coordinates assume.
        engine.onCreate(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        return engine;
    }

    /** Shows the engine, its grow-in long done, and runs one frame. */
    int[] frame(BorderlightWallpaperService.BorderlightEngine engine, int... points) {
        // This runs only on the first frame. Later frames leave visibleSince alone, so a test that
        // shifts it itself keeps its value. The 3_000_000_000 is 3 s in nanoseconds.
        if (!engine.visible) {
            engine.onVisibilityChanged(true);
            engine.visibleSince -= 3_000_000_000L;
        }
        // Runs only the next queued main looper task, so each frame() call advances the engine by
        // one posted step.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Points come as x, y pairs, and a trailing odd value is ignored. For example, (0, 780,
        // 15, 780) samples two pixels.
        int[] colors = new int[points.length / 2];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = holder.frame.getPixel(points[2 * i], points[2 * i + 1]);
        }
        return colors;
    }

    static boolean inside(Path path, int x, int y) {
        Region region = new Region();
        // setPath keeps only the part of the path inside the clip region, which spans both the
        // 720x1560 and the 1560x720 surfaces used here.
        region.setPath(path, new Region(-10, -10, 2000, 2000));
        return region.contains(x, y);
    }

    /**
     * Draws three equal red, blue and green bands, side by side when vertical and stacked
     * otherwise. For example, 300x100 vertical gives blue for x from 100 to 200.
     */
    static Bitmap stripes(int width, int height, boolean vertical) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
        Paint paint = new Paint();
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            if (vertical) {
                canvas.drawRect(width * i / 3f, 0, width * (i + 1) / 3f, height, paint);
            } else {
                canvas.drawRect(0, height * i / 3f, width, height * (i + 1) / 3f, paint);
            }
        }
        return bitmap;
    }

    @Test
    public void drawsTheMaskedRotatingBorderSizedByTheKeyguard() {
        prefs().edit().putInt("velronor.borderlight.lastversion", 1).putInt("velronor.borderlight.cyclespeed", 3).apply();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setinRestrictedInputMode(true);
        BorderlightWallpaperService.BorderlightEngine engine = engine(720, 1560);
        // The engine must replace the stored 3 with 10 when it starts with lastversion 1.
        assertEquals(10, prefs().getInt("velronor.borderlight.cyclespeed", 0));

        // This frame is taken right after the engine becomes visible, with visibleSince not moved,
        // so the border at (3, 780) is still transparent.
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(Color.TRANSPARENT, holder.frame.getPixel(3, 780));

        // The locked border is 4 px against 40 px unlocked. So x=0 is lit while x=15 and the
        // centre stay clear, and the corner (1, 1) and the notch (360, 20) are masked black.
        prefs().edit().putInt("velronor.borderlight.bordersizelockscreen", 4).putInt("velronor.borderlight.bordersize", 40).apply();
        // The engine is already visible, so frame() won't shift visibleSince, and it is done here
        // instead.
        engine.visibleSince -= 3_000_000_000L;
        int[] locked = frame(engine, 0, 780, 15, 780, 360, 780, 1, 1, 360, 20);
        assertEquals(255, Color.alpha(locked[0]));
        assertTrue(locked[0] != Color.BLACK);
        assertEquals(Color.TRANSPARENT, locked[1]);
        assertEquals(Color.TRANSPARENT, locked[2]);
        assertEquals(Color.BLACK, locked[3]);
        assertEquals(Color.BLACK, locked[4]);

        shadowOf(keyguard).setinRestrictedInputMode(false);
        prefs().edit().putBoolean("velronor.borderlight.showconfighelp", true).apply();
        // checkKeyguard records the unlock, and moving lockChangeTime back 1 s finishes the
        // transition, so x=15 now lies inside the 40 px border.
        engine.checkKeyguard();
        engine.lockChangeTime = System.nanoTime() - 1_000_000_000L;
        int[] unlocked = frame(engine, 15, 780, 1, 1);
        assertEquals(255, Color.alpha(unlocked[0]));
        // With the config help flag set, the corner mask is drawn magenta rather than black.
        assertEquals(Color.MAGENTA, unlocked[1]);

        int before = frame(engine, 3, 780)[0];
        // The same pixel must change colour after 2 more seconds, because the border colours
        // rotate over time.
        engine.visibleSince -= 2_000_000_000L;
        assertTrue(before != frame(engine, 3, 780)[0]);
    }

    @Test
    public void landscapeTurnsTheCanvasAndDropsTheNotch() {
        RuntimeEnvironment.setQualifiers("+land");
        BorderlightWallpaperService.BorderlightEngine engine = engine(1560, 720);
        // On the 1560x720 landscape surface, the centre and the left point at x=20 must stay clear
        // while x=1555 on the right edge is drawn.
        int[] colors = frame(engine, 1000, 360, 20, 360, 1555, 360);
        assertEquals(Color.TRANSPARENT, colors[0]);
        assertEquals(Color.TRANSPARENT, colors[1]);
        assertEquals(255, Color.alpha(colors[2]));
    }

    @Test
    public void borderPathFollowsTheNotchAndTheCorners() {
        BorderlightWallpaperService.BorderlightEngine engine = engine(720, 1560);
        // (360, 40) falls in the notch cut, (360, 100) lies below it, and (3, 3) falls outside the
        // rounded top corner.
        assertFalse(inside(engine.borderPath, 360, 40));
        assertTrue(inside(engine.borderPath, 360, 100));
        assertFalse(inside(engine.borderPath, 3, 3));

        prefs().edit().putBoolean("velronor.borderlight.enablenotch", false).putInt("velronor.borderlight.radiustop", 0).apply();
        // No frame runs between the edit and these checks, so borderPath must be rebuilt as soon
        // as the preference changes.
        assertTrue(inside(engine.borderPath, 360, 40));
        assertTrue(inside(engine.borderPath, 3, 3));
    }

    @Test
    public void transitionProgressFollowsTheUnlock() {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        BorderlightWallpaperService.BorderlightEngine engine = engine(720, 1560);
        engine.onVisibilityChanged(true);
        // Visible and unlocked gives full progress, and visible while locked gives 0.
        assertEquals(1f, engine.getTransitionProgress(), 0f);

        shadowOf(keyguard).setinRestrictedInputMode(true);
        engine.onVisibilityChanged(true);
        assertEquals(0f, engine.getTransitionProgress(), 0f);

        shadowOf(keyguard).setinRestrictedInputMode(false);
        engine.checkKeyguard();
        // Times are System.nanoTime values. This is 60 ms after the unlock, with visibility
        // starting 100 ms earlier, so only the unlock drives the progress.
        engine.lockChangeTime -= 60_000_000L;
        engine.visibleSince = engine.lockChangeTime - 100_000_000L;
        assertEquals(0.5f, engine.getTransitionProgress(), 0.05f);

        // This is 250 ms after the unlock with visibility 1 s earlier, which must also give about
        // 0.5.
        engine.lockChangeTime = System.nanoTime() - 250_000_000L;
        engine.visibleSince = engine.lockChangeTime - 1_000_000_000L;
        assertEquals(0.5f, engine.getTransitionProgress(), 0.05f);
    }

    @Test
    public void backgroundImageIsDrawnDesaturatedAndDimmed() throws Exception {
        Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The image is saved before the engine exists, so the engine has to load it when it
        // starts.
        new ImageStore().saveImage(pickedImage(red), app);
        prefs().edit().putBoolean("velronor.borderlight.enableimage", true).putBoolean("velronor.borderlight.imagefillscreen", false)
                .putInt("velronor.borderlight.imagedesaturationunlocked", 100).putInt("velronor.borderlight.imagevisibilityunlocked", 50).apply();
        BorderlightWallpaperService.BorderlightEngine engine = engine(720, 1560);
        int[] colors = frame(engine, 360, 780, 200, 780);
        // Full desaturation must leave the centre grey, with red equal to blue within 1.
        // Visibility 50 must dim the red channel to about 27.
        assertEquals(Color.red(colors[0]), Color.blue(colors[0]), 1);
        assertEquals(27, Color.red(colors[0]), 3);
        // Without fill screen, x=200 lies outside the drawn 100x100 image.
        assertEquals(Color.TRANSPARENT, colors[1]);
    }

    @Test
    public void fillScreenCropsTheImageCentre() throws Exception {
        prefs().edit().putBoolean("velronor.borderlight.enableimage", true).putInt("velronor.borderlight.imagedesaturationunlocked", 0)
                .putInt("velronor.borderlight.imagevisibilityunlocked", 100).apply();
        // A 300x100 image scaled to cover 720x1560 is 4680 wide. Its centre 720 covers original x
        // 127 to 173, so x=100 and x=620 both land in the blue band.
        new ImageStore().saveImage(pickedImage(stripes(300, 100, true)), app);
        BorderlightWallpaperService.BorderlightEngine engine = engine(720, 1560);
        for (int color : frame(engine, 100, 780, 620, 780)) {
            assertEquals(Color.BLUE, color);
        }
        // At 100x900, the scale is 7.2 and the centre 1560 rows cover original y 342 to 558, which
        // lies inside the blue band from 300 to 600.
        new ImageStore().saveImage(pickedImage(stripes(100, 900, false)), app);
        for (int color : frame(engine, 360, 200, 360, 1360)) {
            assertEquals(Color.BLUE, color);
        }
    }

    @Test
    public void liveSettingsReachTheRunningEngine() throws Exception {
        BorderlightWallpaperService.BorderlightEngine engine = engine(720, 1560);
        // The notch mask is black at (360, 20) and must disappear on the next frame once the notch
        // is disabled.
        assertEquals(Color.BLACK, frame(engine, 360, 20)[0]);
        prefs().edit().putBoolean("velronor.borderlight.enablenotch", false).apply();
        assertEquals(Color.TRANSPARENT, frame(engine, 360, 20)[0]);

        // A single saved colour makes the border solid cyan at (3, 780).
        MainActivity.saveColors(app, new int[] {Color.CYAN});
        assertEquals(Color.CYAN, frame(engine, 3, 780)[0]);

        new ImageStore().saveImage(pickedImage(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)), app);
        assertEquals(30, engine.backgroundImage.getWidth());
        // The running engine must load the new image and clear hasnewimage. The default of true in
        // the read means only a stored false passes.
        assertFalse(prefs().getBoolean("velronor.borderlight.hasnewimage", true));
    }

    @Test
    public void wallpaperColorsComeFromTheIcon() {
        int primary = engine(720, 1560).onComputeColors().getPrimaryColor().toArgb();
        // The primary colour must be strongly red with little blue.
        assertTrue(Color.red(primary) > 200 && Color.blue(primary) < 60);
    }
}
