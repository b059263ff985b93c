/*
 * Helpers the Robolectric tests call to set up state: the preference store the app uses, a
 * registered picker result, synthetic touches, a device without a network and this app's service
 * as the active wallpaper. Each works on the shared test application, so its effects last for the
 * rest of the test.
 */
package velronor.borderlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** What the tests share: the store, a picked image, touches, the network and the active wallpaper. */
public class Fixtures {
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);
    }

    /** A content Uri that gives the PNG of a bitmap, as a picker's result does. */
    public static Uri pickedImage(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The Uri ends in the bitmap's size, such as 8x5, so bitmaps of different sizes get
        // different Uris.
        Uri uri = Uri.parse("content://media/picked/" + bitmap.getWidth() + "x" + bitmap.getHeight());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    public static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at mid-height of the view with no meta state; the event is recycled once
        // dispatch has returned.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses a slider and drags it from its start to its middle; the finger stays down. */
    public static void pressAndDrag(View slider) {
        // The left padding edge is where a SeekBar's track starts, so the press lands on its
        // lowest value.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getPaddingLeft());
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f);
    }

    public static void offline() {
        // With no active network info the app sees no connection at all.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    public static void activateWallpaper() {
        Application app = RuntimeEnvironment.getApplication();
        // setWallpaperComponent needs this permission, so it is granted first; afterwards the
        // wallpaper manager reports this app's service as the current wallpaper.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, BorderlightWallpaperService.class));
    }
}
