package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this class, which the
 * SDK 35 android-all jar lacks, so any use of WallpaperManager would fail without it.
 */
public final class WallpaperDescription {
}
