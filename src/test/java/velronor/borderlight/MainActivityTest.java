/*
 * Checks the launcher activity: what it writes to the preference store on start, the intro it
 * shows, where it sends the user with and without this wallpaper active, and the static helpers
 * for the colour list and the store version. Robolectric gives each test a fresh store, so a value
 * put in before building the activity stands for one left by an earlier run.
 */
package velronor.borderlight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velronor.borderlight.Fixtures.activateWallpaper;
import static velronor.borderlight.Fixtures.prefs;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartWritesDefaultsAndShowsTheIntro() {
        // Preset without a lastversion, yet it must survive the start, while missing keys such as
        // bordersize are filled in.
        prefs().edit().putInt("velronor.borderlight.cyclespeed", 5).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time let delayed intro work finish before text colour and alpha
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(5, prefs().getInt("velronor.borderlight.cyclespeed", 0));
        assertEquals(20, prefs().getInt("velronor.borderlight.bordersize", 0));
        assertEquals(2, prefs().getInt("velronor.borderlight.lastversion", 0));
        assertEquals(0xffffffff, ((TextView) activity.findViewById(R.id.intro_title)).getCurrentTextColor());
        assertEquals(1f, activity.findViewById(R.id.intro_hint).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.intro_button).getAlpha(), 0f);
        // The banner container must hold the ad library's AdView as its first child.
        assertTrue(((LinearLayout) activity.findViewById(R.id.Fb_banner_cantain)).getChildAt(0) instanceof com.facebook.ads.AdView);
        // With no storage permissions granted, the start requests them, write access among them.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void introButtonOpensTheLiveWallpaperPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.intro_button).performClick();

        Intent picker = shadowOf(activity).getNextStartedActivity();
        // The picker intent names this app's wallpaper service, so the system picker opens on it
        // directly.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, BorderlightWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(R.anim.introfadein, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void activeWallpaperForwardsToSettingsAtStartAndAfterThePicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity intro = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no wallpaper set, gaining focus starts nothing.
        intro.onWindowFocusChanged(true);
        assertNull(shadowOf(intro).getNextStartedActivity());

        activateWallpaper();
        // Once this service is the active wallpaper, regaining focus forwards to the main settings
        // and finishes the intro, which is the path taken on return from the picker.
        intro.onWindowFocusChanged(true);
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A new start with the wallpaper already active forwards during setup, without any focus
        // change.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainSettingsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void colorsAreStoredAndReadBack() {
        // Defaults are six colours in pairs: red, red, green, green, blue, blue.
        assertArrayEquals(new int[] {0xFFFF0000, 0xFFFF0000, 0xFF00FF00, 0xFF00FF00, 0xFF0000FF, 0xFF0000FF}, MainActivity.getColors(app));
        // Saving replaces the whole list, length included, and keeps alpha: the fully transparent
        // 0x0000FF00 reads back unchanged.
        MainActivity.saveColors(app, new int[] {0x0000FF00, 0xFF123456});
        assertArrayEquals(new int[] {0x0000FF00, 0xFF123456}, MainActivity.getColors(app));
        // setColor changes only slot 1, leaving slot 0 as saved.
        MainActivity.setColor(app, 1, 0x80ABCDEF);
        assertArrayEquals(new int[] {0x0000FF00, 0x80ABCDEF}, MainActivity.getColors(app));
    }

    @Test
    public void onlyAStoreOlderThanVersionTwoIsReset() {
        // A store already at version 2 is left alone, so cyclespeed stays 3.
        prefs().edit().putInt("velronor.borderlight.lastversion", 2).putInt("velronor.borderlight.cyclespeed", 3).apply();
        MainActivity.checkPreferenceVersion(app);
        assertEquals(3, prefs().getInt("velronor.borderlight.cyclespeed", 0));

        // With lastversion removed the store counts as older: cyclespeed goes back to its default
        // 10 and version 2 is written.
        prefs().edit().remove("velronor.borderlight.lastversion").apply();
        MainActivity.checkPreferenceVersion(app);
        assertEquals(10, prefs().getInt("velronor.borderlight.cyclespeed", 0));
        assertEquals(2, prefs().getInt("velronor.borderlight.lastversion", 0));
    }
}
