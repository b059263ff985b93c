/*
 * Runs a live wallpaper that strokes a rounded screen outline, with an optional top notch, using a
 * rotating sweep gradient over an optional filtered background image, and paints everything
 * outside the outline black. The engine builds its geometry in onSurfaceChanged. After that,
 * drawFrame draws a frame and reposts itself while visible, so frames run back to back until
 * onVisibilityChanged removes the task. Shared preferences feed every frame: notch and corner keys
 * rebuild the path from the listener, the colors key sets a flag that drawFrame consumes, and
 * sizes, image filters and speed are read fresh on each draw. Lock-screen state from checkKeyguard
 * drives a blend between locked and unlocked values.
 */
package velronor.borderlight;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.WallpaperColors;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import unnamed.ImageStore;

public class BorderlightWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new BorderlightEngine();
    }

    public class BorderlightEngine extends Engine {

        public SharedPreferences prefs;
        /**
         * landscape records whether width and height were swapped; unlocked is the lock state
         * captured when the wallpaper last became visible, while inKeyguard is refreshed by
         * checkKeyguard on every frame.
         */
        public boolean visible, landscape, unlocked;
        public SurfaceHolder surfaceHolder;
        public int width, height;
        public Path borderPath;
        public Path clipPath;
        public Paint borderPaint, blackPaint, helpPaint,imagePaint;
        public SweepGradient gradient;
        public Handler handler;
        public long lastHiddenTime;
        /**
         * needsGradientUpdate lets the preference listener defer rebuilding the shader to the next
         * drawFrame.
         */
        public boolean inKeyguard, needsGradientUpdate;
        /**
         * Both hold System.nanoTime values: visibleSince anchors the grow-in and rotation timing,
         * and lockChangeTime marks when the keyguard was last seen to go away, or 0 when the
         * wallpaper was shown already unlocked.
         */
        public long visibleSince, lockChangeTime;
        public SharedPreferences.OnSharedPreferenceChangeListener prefListener;

        /**
         * Posted again at the end of each drawn frame, which forms the redraw loop; it is removed
         * when the wallpaper is hidden or destroyed.
         */
        public Runnable drawTask = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };


        public Bitmap backgroundImage;
        /**
         * saturationMatrix is reset and recombined with visibilityMatrix on every frame that draws
         * the image, so the filter created in onSurfaceChanged only covers the time before the
         * first such frame.
         */
        public ColorMatrix saturationMatrix;
        public ColorMatrix visibilityMatrix;
        public ColorMatrixColorFilter colorFilter;

        /**
         * Zero times mean no hide or unlock has been recorded yet.
         */
        public BorderlightEngine() {
            handler = new Handler();
            lastHiddenTime = 0;
            needsGradientUpdate = false;

            visibleSince = 0;
            lockChangeTime = 0;
        }

        @RequiresApi(api = Build.VERSION_CODES.O_MR1)
        @Nullable
        @Override
        public WallpaperColors onComputeColors() {
            // Colours reported to the system come from the app icon drawable, not from the
            // configured gradient colours.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            return WallpaperColors.fromBitmap(bitmap);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.surfaceHolder = surfaceHolder;

            // Called here, before onSurfaceChanged and drawFrame first read the preference file.
            MainActivity.checkPreferenceVersion(getApplicationContext());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removing the pending drawTask ends the redraw loop, and unregistering stops path and
            // image reloads for this engine.
            handler.removeCallbacks(drawTask);
            prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        }
        /**
         * In landscape the surface width and height are swapped, so width and height always
         * describe the portrait layout. drawFrame rotates the canvas back.
         */
        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int surfaceWidth, int surfaceHeight) {
            super.onSurfaceChanged(holder, format, surfaceWidth,
                    surfaceHeight);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.width = surfaceHeight;
                this.height = surfaceWidth;
                this.landscape = true;
            } else {
                this.width = surfaceWidth;
                this.height = surfaceHeight;
                this.landscape = false;
            }

            // Paints are recreated on every surface change; borderPaint must exist before
            // updateGradient runs, because that method installs the shader on it.
            this.blackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            blackPaint.setStyle(Paint.Style.FILL);
            blackPaint.setColor(Color.BLACK);
            this.helpPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            helpPaint.setStyle(Paint.Style.FILL);
            helpPaint.setColor(Color.MAGENTA);
            this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);

            imagePaint = new Paint();
            imagePaint.setColor(Color.WHITE);
            imagePaint.setFilterBitmap(true);

            // Both matrices start as identity, so the first filter leaves image colours unchanged.
            saturationMatrix = new ColorMatrix();
            visibilityMatrix = new ColorMatrix();
            saturationMatrix.postConcat(visibilityMatrix);
            colorFilter = new ColorMatrixColorFilter(saturationMatrix);
            imagePaint.setColorFilter(colorFilter);

            // The gradient is centred on the middle of the portrait-space area, so it has to be
            // rebuilt after width and height change.
            updateGradient();

            prefs = getSharedPreferences("velronor.borderlight", MODE_PRIVATE);
            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Any notch or corner key rebuilds the outline at once; otherwise the geometry
                    // is only computed when the surface changes.
                    if (key.equals("velronor.borderlight.enablenotch") ||
                            key.equals("velronor.borderlight.radiustop") ||
                            key.equals("velronor.borderlight.radiusbottom") ||
                            key.equals("velronor.borderlight.notchheight") ||
                            key.equals("velronor.borderlight.notchmiddlewidth") ||
                            key.equals("velronor.borderlight.notchsideswidth") ||
                            key.equals("velronor.borderlight.notchsideweighthbottom") ||
                            key.equals("velronor.borderlight.notchsideweighthtop") ||
                            key.equals("velronor.borderlight.notchsideweightvbottom") ||
                            key.equals("velronor.borderlight.notchsideweightvtop")) {
                        synchronized (this) {
                            buildBorderPath();
                        }
                    } else if (key.equals("velronor.borderlight.hasnewimage") && prefs.getBoolean("velronor.borderlight.hasnewimage",false)) {
                        synchronized (this) {
                            prefs.edit().putBoolean("velronor.borderlight.hasnewimage",false).apply();
                            loadBackgroundImage();
                        }
                    } else if (key.equals("velronor.borderlight.colors")) {
                        synchronized (this) {
                            // Only a flag is set here; drawFrame rebuilds the shader before it
                            // next uses it.
                            needsGradientUpdate = true;
                        }
                    }
                }
            };
            prefs.registerOnSharedPreferenceChangeListener(prefListener);

            // The path needs the width, height and landscape values set above.
            buildBorderPath();
            loadBackgroundImage();
        }

        /**
         * Traces the outline counter-clockwise from the right edge using relative moves, one pixel
         * outside each screen edge. Example with width 1080 and radiusTop 50: start at (1081, 49),
         * corner to (1031, -1), a top edge of 982 to (49, -1), then a corner to (-1, 49); the
         * left, bottom and right edges follow the same pattern with radiusBottom.
         */
        public void buildBorderPath() {
            float radiusTop = prefs.getInt("velronor.borderlight.radiustop", 0);
            float radiusBottom = prefs.getInt("velronor.borderlight.radiusbottom", 0);
            float diameter = 2 * prefs.getInt("velronor.borderlight.notchmiddlewidth", 0);

            // Straight length of the top edge between the two top corners, including the two extra
            // pixels.
            float horizontalSpace = width + 2 - radiusTop - radiusTop;
            borderPath = new Path();

            borderPath.moveTo(width + 1, -1 + radiusTop);
            borderPath.rQuadTo(0, -radiusTop,
                    -radiusTop, -radiusTop);
            // The notch is left out in landscape, where the rotated canvas puts the path's top
            // edge along a side of the screen.
            boolean showNotch = (!landscape && prefs.getBoolean("velronor.borderlight.enablenotch", false));
            if (showNotch) {
                float notchHeight = prefs.getInt("velronor.borderlight.notchheight", 0);
                float notchSidesLength = prefs.getInt("velronor.borderlight.notchsideswidth", 0);
                float weightTop = prefs.getInt("velronor.borderlight.notchsideweighthtop", 0) / 100f * notchSidesLength;
                // the vertical weight of the notch sides is always zero
                float vTop = notchHeight * 0f;
                float weightBottom = prefs.getInt("velronor.borderlight.notchsideweighthbottom", 0) / 100f * notchSidesLength;
                // The straight runs on both sides of the notch share whatever the notch leaves of
                // the top edge, so the whole top still spans horizontalSpace; the value is
                // negative because the edge is drawn leftwards. Example: horizontalSpace 982,
                // notchsideswidth 60 and notchmiddlewidth 100 (diameter 200) give two runs of 331.
                float sidePadding = -(horizontalSpace - 2 * notchSidesLength - diameter) / 2;
                borderPath.rLineTo(sidePadding, 0);
                // Each side is a cubic that drops notchHeight over notchSidesLength. Its control
                // points sit at the start and end heights, so the curve leaves and joins
                // horizontally. The percentage weights set how far those control points reach
                // along the side.
                borderPath.rCubicTo(-weightTop, vTop, -notchSidesLength + weightBottom, -vTop + notchHeight, -notchSidesLength, notchHeight);
                borderPath.rLineTo(-diameter, 0);
                // Mirror of the first side: it rises back to the top edge with the two weights
                // swapped.
                borderPath.rCubicTo(-weightBottom, -vTop, -notchSidesLength + weightTop, vTop - notchHeight, -notchSidesLength, -notchHeight);
                borderPath.rLineTo(sidePadding, 0);
            } else {
                borderPath.rLineTo(-horizontalSpace, 0);
            }
            borderPath.rQuadTo(-radiusTop, 0,
                    -radiusTop, radiusTop);
            // The left and right edges share this length, which leaves room for the top and bottom
            // corner radii.
            float verticalSpace = height + 2 - radiusTop - radiusBottom;
            borderPath.rLineTo(0, verticalSpace);
            borderPath.rQuadTo(0, radiusBottom, radiusBottom, radiusBottom);
            borderPath.rLineTo(width + 2 - radiusBottom - radiusBottom, 0);
            borderPath.rQuadTo(radiusBottom, 0, radiusBottom, -radiusBottom);
            borderPath.rLineTo(0, -verticalSpace);
            borderPath.close();
            // INVERSE_EVEN_ODD makes the copy cover everything outside the outline, and drawFrame
            // paints it over the border and the image.
            this.clipPath = new Path(borderPath);
            this.clipPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        }

        /**
         * Returns 0 on the lock screen and 1 when the wallpaper was shown already unlocked;
         * otherwise it ramps linearly from the moment checkKeyguard saw the keyguard disappear.
         * Example: 250 ms after unlock on the slow ramp gives 250 / 500 = 0.5.
         */
        public final float getTransitionProgress() {
            if (inKeyguard) {
                return 0f;
            } else if (unlocked) {
                return 1f;
            } else {
                // 200_000_000 ns is 200 ms; the fast ramp lasts 120 ms and the slow one 500 ms.
                if (lockChangeTime - visibleSince < 200_000_000) {
                    // unlocked shortly after becoming visible: fast transition
                    return Math.min(1f, (System.nanoTime() - lockChangeTime) / 1_000_000L / 120f);
                } else {
                    return Math.min(1f, (System.nanoTime() - lockChangeTime) / 1_000_000L / 500f);
                }
            }
        }

        /**
         * Draw order matters: clear, then the background image, then the gradient stroke, and last
         * the inverse outline on top. That last layer hides the stroke's outer half and everything
         * beyond the rounded corners and the notch.
         */
        public void drawFrame() {
            synchronized (this) {
                if (visible) {
                    checkKeyguard();
                    Canvas c = surfaceHolder.getSurface().lockHardwareCanvas();
                    // Rotating by -90 and then shifting down by width maps the portrait point (x,
                    // y) to the surface point (y, width - x), so drawing in portrait coordinates
                    // fills the landscape surface.
                    if (landscape) {
                        Matrix matrix = new Matrix();
                        matrix.preRotate(-90);
                        matrix.postTranslate(0, width);
                        c.setMatrix(matrix);
                    }
                    // Milliseconds since 300 ms after becoming visible; the value is negative
                    // during that delay.
                    int progress = (int) ((System.nanoTime() - (visibleSince + 300_000_000)) / 1_000_000); // ms
                    // Clamping to 0..1000 ms makes the border grow in over one second after the
                    // delay. The overshoot curve passes the target on the way, for example input
                    // 0.5 gives 1.125, and it reaches exactly 1 at the end.
                    float sizeVariation = new OvershootInterpolator().getInterpolation(Math.max(Math.min(progress, 1000), 0) / 1000f);
                    // The final width blends the lock-screen and unlocked sizes, both defaulting
                    // to 20, by the transition progress.
                    float borderSize = sizeVariation * (lerp(prefs.getInt("velronor.borderlight.bordersizelockscreen", 20), prefs.getInt("velronor.borderlight.bordersize", 20), getTransitionProgress()));

                    // CLEAR with a transparent colour erases the previous frame before anything is
                    // drawn.
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                    if(backgroundImage != null && prefs.getBoolean("velronor.borderlight.enableimage", false)) {
                        // The preference percentages are inverted: 50 gives saturation 0.5, 100
                        // gives 0 (greyscale), and 0 leaves colours untouched.
                        float desaturationLocked = 1 - prefs.getInt("velronor.borderlight.imagedesaturationlocked", 50) / 100f;
                        float desaturationUnlocked = 1 - prefs.getInt("velronor.borderlight.imagedesaturationunlocked", 50) / 100f;

                        // Visibility scales red, green and blue but not alpha, so 50 draws the
                        // image at half brightness.
                        float visibilityLocked = prefs.getInt("velronor.borderlight.imagevisibilitylocked", 50) / 100f;
                        float visibilityUnlocked = prefs.getInt("velronor.borderlight.imagevisibilityunlocked", 50) / 100f;

                        float desaturation = lerp(desaturationLocked, desaturationUnlocked, getTransitionProgress());
                        float visibility = lerp(visibilityLocked, visibilityUnlocked, getTransitionProgress());

                        // setSaturation overwrites the whole matrix, so the visibility concat
                        // below does not pile up across frames.
                        saturationMatrix.setSaturation(desaturation);

                        visibilityMatrix.setScale(visibility, visibility, visibility, 1f);
                        // Append value of visibility on the saturationMatrix
                        saturationMatrix.postConcat(new ColorMatrix(visibilityMatrix));


                        imagePaint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
                        // Crops the centre of the bitmap to the canvas aspect ratio and stretches
                        // it over the clip bounds. Example: a 1080x2340 canvas and a 1000x1000
                        // bitmap give ratios 1.08 and 2.34. The else branch then trims 269 px from
                        // each side, leaving a 462x1000 source with nearly the canvas aspect.
                        if(prefs.getBoolean("velronor.borderlight.imagefillscreen",true)) {
                            float scale = (float)c.getWidth() / (float)backgroundImage.getWidth();
                            float heightRatio = (float)c.getHeight() / (float)backgroundImage.getHeight();
                            Rect srcRect;
                            if (scale > heightRatio) {
                                int bitmapHeight = (int)((float)backgroundImage.getHeight() * (1f - heightRatio / scale) / 2f);
                                srcRect = new Rect(0, bitmapHeight, backgroundImage.getWidth(), backgroundImage.getHeight() - bitmapHeight);
                            } else {
                                int bitmapWidth = (int)((float)backgroundImage.getWidth() * (1f - scale / heightRatio) / 2f);
                                srcRect = new Rect(bitmapWidth, 0, backgroundImage.getWidth() - bitmapWidth, backgroundImage.getHeight());
                            }

                             c.drawBitmap(backgroundImage,srcRect,c.getClipBounds(),imagePaint);
                        } else {
                            // Draw in the centre of the screen
                            c.drawBitmap(backgroundImage,(float)(width - backgroundImage.getWidth()) / 2f,(float)(height - backgroundImage.getHeight()) / 2f,imagePaint);
                        }
                    }
                    // A higher cyclespeed gives a smaller divisor: 10 gives 11^1.3, about 22.6 ms
                    // per degree or roughly 8 s per turn, and 20 gives 1 ms per degree.
                    double animationSpeed = Math.pow(21 - prefs.getInt("velronor.borderlight.cyclespeed", 10), 1.3);
                    float rotation = (float) (progress / animationSpeed);
                    Matrix m = new Matrix();
                    m.preRotate(rotation, ((float) width / 2), ((float) height / 2));
                    // The shader is replaced here on the drawing side after the colours preference
                    // changes.
                    if (needsGradientUpdate) {
                        needsGradientUpdate = false;
                        updateGradient();
                    }
                    gradient.setLocalMatrix(m);
                    borderPaint.setStrokeWidth(borderSize);
                    // Skips the stroke while the grow-in keeps the width near zero.
                    if (borderSize > 0.001f) {
                        c.drawPath(borderPath, borderPaint);
                    }
                    // When showconfighelp is set, the masked area is painted magenta instead of
                    // black, which makes its shape visible.
                    c.drawPath(clipPath, prefs.getBoolean("velronor.borderlight.showconfighelp", false) ?
                            helpPaint : blackPaint);
                    surfaceHolder.getSurface().unlockCanvasAndPost(c);

                    // schedule the next frame
                    handler.post(drawTask);
                }
            }
        }

        public final float lerp(float from, float to, float progress) {
            return from + (to - from) * progress;
        }

        /**
         * lockChangeTime is set only when inKeyguard changes from true to false, so later checks
         * while unlocked keep the original unlock time.
         */
        @SuppressLint("WrongConstant")
        public final void checkKeyguard() {
            final KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            if (myKM.inKeyguardRestrictedInputMode()) {
                inKeyguard = true;
            } else {
                if (inKeyguard) {
                    lockChangeTime = System.nanoTime();
                    inKeyguard = false;
                }
            }
        }

        /**
         * Repeats the first colour at the end so the sweep wraps round 360 degrees without a seam;
         * reading colors[0] needs getColors to return at least one colour.
         */
        public final void updateGradient() {
            int[] colors = MainActivity.getColors(getApplicationContext());
            int[] gradientColors = new int[colors.length + 1];
            System.arraycopy(colors, 0, gradientColors, 0, colors.length);
            gradientColors[gradientColors.length - 1] = colors[0];
            gradient = new SweepGradient(((float) width / 2), ((float) height / 2), gradientColors, null);
            borderPaint.setShader(gradient);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // A hide shorter than 100 ms keeps the old visibleSince, so the grow-in and
                // rotation carry on instead of restarting.
                if ((System.nanoTime() - lastHiddenTime) > 100_000_000) { // 100 ms
                    visibleSince = System.nanoTime();
                }
                checkKeyguard();
                // unlocked records whether the wallpaper was first shown already unlocked, and
                // getTransitionProgress returns 1 from then until the next show.
                if (inKeyguard) {
                    unlocked = false;
                } else {
                    unlocked = true;
                }
                if (unlocked) {
                    lockChangeTime = 0;
                }
                // Starts the redraw loop; drawFrame keeps reposting itself while visible stays
                // true.
                handler.post(drawTask);
            } else {
                lastHiddenTime = System.nanoTime();
                handler.removeCallbacks(drawTask);
            }
        }

        /**
         * Replaces the bitmap on every call; a null result turns the image layer off in drawFrame.
         */
        public void loadBackgroundImage() {
            backgroundImage =  new ImageStore().loadImage(getApplicationContext());
        }
    }
}
