/*
 * Entry screen for a live wallpaper that draws a colored border. On launch it builds a banner ad,
 * then either forwards to MainSettingsActivity when this package's wallpaper is already active, or
 * seeds default settings and plays an intro whose button opens the system live-wallpaper picker.
 * The static helpers read and write a private SharedPreferences file, where the border colors are
 * kept as one comma-separated hex ARGB string, and any Context can call them. The introShown flag
 * links onCreate to onWindowFocusChanged, so returning from the picker with the wallpaper set also
 * forwards to settings.
 */
package velronor.borderlight;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class MainActivity extends AppCompatActivity {
    /**
     * True only when onCreate took the intro branch; it gates the wallpaper re-check in
     * onWindowFocusChanged.
     */
    public boolean introShown;
    /**
     * Assigned by loadBannerAd during onCreate and released in onDestroy.
     */
    public AdView bannerView;

    /**
     * With no stored list, the default gives six colors, paired as two red, two green and two
     * blue.
     */
    public static int[] getColors(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);
        String[] colors = prefs.getString("velronor.borderlight.colors", "FFFF0000,FFFF0000,FF00FF00,FF00FF00,FF0000FF,FF0000FF").split(",");
        int[] ret = new int[colors.length];
        for (int i = 0; i < ret.length; i++) {
            // Parsed as a long because values such as "FFFF0000" (4294901760) exceed the int
            // range; the cast keeps the low 32 bits, giving 0xFFFF0000 (-65536). An empty or
            // non-hex entry makes parseLong throw NumberFormatException.
            ret[i] = (int) Long.parseLong(colors[i], 16);
        }
        return ret;
    }

    /**
     * Each key is written only when absent, so values the user already set survive repeated calls;
     * all puts share one editor and are applied together at the end.
     */
    public static void setDefaultPreferences(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.contains("velronor.borderlight.cyclespeed")) {
            editor.putInt("velronor.borderlight.cyclespeed", 10);
        }
        if (!prefs.contains("velronor.borderlight.bordersize")) {
            editor.putInt("velronor.borderlight.bordersize", 20);
        }
        if (!prefs.contains("velronor.borderlight.bordersizelockscreen")) {
            editor.putInt("velronor.borderlight.bordersizelockscreen", 20);
        }
        if (!prefs.contains("velronor.borderlight.radiusbottom")) {
            editor.putInt("velronor.borderlight.radiusbottom", 76);
        }
        if (!prefs.contains("velronor.borderlight.radiustop")) {
            editor.putInt("velronor.borderlight.radiustop", 96);
        }
        if (!prefs.contains("velronor.borderlight.enablenotch")) {
            editor.putBoolean("velronor.borderlight.enablenotch", true);
        }
        if (!prefs.contains("velronor.borderlight.enableimage")) {
            editor.putBoolean("velronor.borderlight.enableimage", false);
        }
        if (!prefs.contains("velronor.borderlight.notchheight")) {
            editor.putInt("velronor.borderlight.notchheight", 80);
        }
        if (!prefs.contains("velronor.borderlight.notchmiddlewidth")) {
            editor.putInt("velronor.borderlight.notchmiddlewidth", 88);
        }
        if (!prefs.contains("velronor.borderlight.notchsideswidth")) {
            editor.putInt("velronor.borderlight.notchsideswidth", 92);
        }
        if (!prefs.contains("velronor.borderlight.notchsideweighthbottom")) {
            editor.putInt("velronor.borderlight.notchsideweighthbottom", 98);
        }
        if (!prefs.contains("velronor.borderlight.notchsideweighthtop")) {
            editor.putInt("velronor.borderlight.notchsideweighthtop", 43);
        }
        if (!prefs.contains("velronor.borderlight.imagevisibilitylocked")) {
            editor.putInt("velronor.borderlight.imagevisibilitylocked", 100);
        }
        if (!prefs.contains("velronor.borderlight.imagevisibilityunlocked")) {
            editor.putInt("velronor.borderlight.imagevisibilityunlocked", 40);
        }
        if (!prefs.contains("velronor.borderlight.imagedesaturationlocked")) {
            editor.putInt("velronor.borderlight.imagedesaturationlocked", 0);
        }
        if (!prefs.contains("velronor.borderlight.imagedesaturationunlocked")) {
            editor.putInt("velronor.borderlight.imagedesaturationunlocked", 50);
        }
        if (!prefs.contains("velronor.borderlight.imagefillscreen")) {
            editor.putBoolean("velronor.borderlight.imagefillscreen", true);
        }
        // Version 2 is the layout that checkPreferenceVersion accepts; a store without this key
        // reads as 0 there.
        if (!prefs.contains("velronor.borderlight.lastversion")) {
            editor.putInt("velronor.borderlight.lastversion", 2);
        }

        editor.apply();
    }

    /**
     * Any store whose lastversion is below 2, including one with no version key, is wiped and
     * refilled, which also drops saved colors so getColors falls back to its default list.
     */
    public static void checkPreferenceVersion(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);
        int lastVersion = prefs.getInt("velronor.borderlight.lastversion", 0);
        if (lastVersion < 2) {
            // apply clears the in-memory map at once, so setDefaultPreferences then finds every
            // key missing and rewrites all defaults.
            prefs.edit().clear().apply();
            setDefaultPreferences(c);
        }
    }

    @Override
    public void onCreate(Bundle bdl){
        super.onCreate(bdl);

        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        
        //Ask for storage permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime requests apply only from API 23 onward; both storage permissions are
            // requested together if either is missing.
            if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        }
        // Runs before either branch, so bannerView is set even on the path that finishes right
        // away.
        loadBannerAd();
        
        this.introShown = false;

        WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);

        // getWallpaperInfo is null for a static image wallpaper; a live wallpaper from this
        // package means setup is done, and finish removes this screen from the back stack.
        if(mWallpaperManager.getWallpaperInfo() != null && mWallpaperManager.getWallpaperInfo().getPackageName().equals(getPackageName())) {
            startActivity(new Intent(this, MainSettingsActivity.class));
            this.finish();
        } else {
            setDefaultPreferences(this);

            this.introShown = true;

            AnimatorSet anim = new AnimatorSet();

            // Fades the window background from fully transparent (0) to opaque black.
            ObjectAnimator bgColor = ObjectAnimator.ofObject(getWindow().getDecorView(), "backgroundColor", new ArgbEvaluator(), 0, 0xff000000);
            bgColor.setInterpolator(new DecelerateInterpolator());
            bgColor.setStartDelay(300);
            bgColor.setDuration(1000);

            ObjectAnimator fgTitleColor = ObjectAnimator.ofObject((View) findViewById(R.id.intro_title), "textColor", new ArgbEvaluator(), 0, 0xffffffff).setDuration(1000);
            ObjectAnimator fgTitleMove = ObjectAnimator.ofFloat(findViewById(R.id.intro_title), "translationY", -50).setDuration(1000);

            ObjectAnimator fgHintFade = ObjectAnimator.ofFloat(findViewById(R.id.intro_hint), "alpha", 0, 1).setDuration(1000);
            fgHintFade.setStartDelay(500);

            ObjectAnimator fgButtonFade = ObjectAnimator.ofFloat(findViewById(R.id.intro_button), "alpha", 0, 1).setDuration(1000);

            // Resulting timeline: background 300–1300 ms; title color and the 50-pixel upward move
            // together 1300–2300 ms; button fade 2300–3300 ms; hint fade, with its own 500 ms
            // delay, 2800–3800 ms.
            anim.play(bgColor);
            anim.play(fgTitleColor).after(bgColor);
            anim.play(fgTitleMove).with(fgTitleColor);
            anim.play(fgButtonFade).after(fgTitleColor);
            anim.play(fgHintFade).after(fgTitleColor);
            anim.start();

            findViewById(R.id.intro_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the picker to preview this package's wallpaper service directly;
                    // whether the user set it is checked later, when focus returns.
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(MainActivity.this, BorderlightWallpaperService.class));
                    startActivity(intent);
                    overridePendingTransition(R.anim.introfadein, R.anim.introfadeout);
                }
            });
        }

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen insets, so the black
        // background reaches behind the system bars.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns here after the picker closes. The introShown check limits this to the
        // intro path, because the forwarding path has already started settings and called finish.
        if(hasFocus && this.introShown) {
            WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);

            if (mWallpaperManager.getWallpaperInfo() != null && mWallpaperManager.getWallpaperInfo().getPackageName().equals(getPackageName())) {
                startActivity(new Intent(this, MainSettingsActivity.class));
                this.finish();
            }
        }
    }

    /**
     * Integer.toHexString drops leading zeros, so 0x0000FF00 is stored as "ff00", which getColors
     * still parses back to 65280.
     */
    public static void saveColors(Context c, int[] colors) {
        SharedPreferences.Editor editor = c.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE).edit();
        StringBuilder b = new StringBuilder();
        for (int color : colors) {
            b.append(Integer.toHexString(color)).append(",");
        }
        // Strips the trailing comma; at least one color is needed, as an empty array makes
        // setLength(-1) throw.
        b.setLength(b.length() - 1);
        editor.putString("velronor.borderlight.colors", b.toString());
        editor.apply();
    }

    /**
     * Read-modify-write of the whole list: index must be below the current count (0–5 with the
     * defaults) or an ArrayIndexOutOfBoundsException is thrown, and the list cannot grow through
     * this method.
     */
    public static void setColor(Context c, int index, int argb) {
        int[] colors = getColors(c);
        colors[index] = argb;
        saveColors(c, colors);
    }
    // Add banner
    public void loadBannerAd() {
        // Instantiate an AdView view
        bannerView = new AdView(this, getResources().getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.Fb_banner_cantain);

        // Add the ad view to your activity layout
        adContainer.addView(bannerView);

        // Request an ad
        bannerView.loadAd();
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the activity itself is torn down.
        bannerView.destroy();
        super.onDestroy();
    }
}
