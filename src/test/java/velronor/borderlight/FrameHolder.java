/*
 * Stands in as the SurfaceHolder for a wallpaper engine under test: getSurface gives a Surface
 * whose every lock hands out a fresh Canvas over the one frame bitmap, and posting does nothing.
 * Each drawing therefore overwrites the bitmap in place, and the last frame stays readable
 * afterwards.
 */
package velronor.borderlight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The wallpaper host's surface, as Robolectric has none that records pixels: every frame the
 * engine draws lands in one bitmap of the given size.
 */
public class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
    public final Bitmap frame;
    public final Surface surface = new Surface() {
        @Override
        public Canvas lockHardwareCanvas() {
            return new Canvas(frame);
        }

        @Override
        public Canvas lockCanvas(Rect inOutDirty) {
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }
    };

    public FrameHolder(int width, int height) {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }
}
