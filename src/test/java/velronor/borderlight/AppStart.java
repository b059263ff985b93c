/*
 * Both paths end in save, which writes the collected Bitmap as a PNG under target. The wallpaper
 * path bypasses any host and calls the engine's lifecycle methods itself on a FrameHolder, pumping
 * the main looper by hand. The launcher path lets the activity run for a while, then walks its
 * view tree with printTexts and draws the decor view into a bitmap.
 */
package velronor.borderlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app with Robolectric as its host; no test, so surefire's default run leaves it out.
 * mvn -q test -Dtest=AppStart: the launcher starts MainActivity; the texts on the screen, any
 * activity it started and target/intro.png are what a user would see.
 * mvn -q test -Dtest=AppStart -Dstart=wallpaper: the wallpaper host runs the engine for two
 * seconds on a phone-sized surface and saves the last frame as target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        if ("wallpaper".equals(System.getProperty("start"))) {
            // 720 by 1560 pixels is the configured 360 by 780 dp screen at xhdpi's factor of two.
            FrameHolder holder = new FrameHolder(720, 1560);
            BorderlightWallpaperService.BorderlightEngine engine = (BorderlightWallpaperService.BorderlightEngine)
                    Robolectric.setupService(BorderlightWallpaperService.class).onCreateEngine();
            // Called in the order a wallpaper host uses: create with the holder, give the surface
            // size, then make the engine visible.
            engine.onCreate(holder);
            engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1560);
            engine.onVisibilityChanged(true);
            // 120 rounds of a 16 ms sleep make about 1.9 s; each round runs one queued main-looper
            // task, so work the engine posts is carried out one task at a time.
            for (int i = 0; i < 120; i++) {
                Thread.sleep(16);
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            engine.onVisibilityChanged(false);
            save(holder.frame, "target/wallpaper.png");
            return;
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Three seconds of looper time let delayed main-looper tasks run before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("Started: " + (started == null ? "nothing" : started));
        // The decor view's laid-out size sets the screenshot size, so the whole window is drawn.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        save(picture, "target/intro.png");
    }

    /**
     * A view that is not VISIBLE is skipped along with all its children; a TextView is printed and
     * not descended into.
     */
    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void save(Bitmap bitmap, String path) throws Exception {
        // FileOutputStream replaces any file from an earlier run; PNG is lossless, so the quality
        // argument has no effect.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
