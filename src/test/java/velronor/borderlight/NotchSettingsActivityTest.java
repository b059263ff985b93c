/*
 * Drives the notch settings screen under Robolectric, with each test starting from the default
 * preferences and a fully set-up activity. The first test checks that sliders restore and store
 * their preferences, including the config-help flag that is raised while a drag is in progress.
 * The second test checks that closing while offline shows a loading dialog for one second before
 * it opens the main settings.
 */
package velronor.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velronor.borderlight.Fixtures.offline;
import static velronor.borderlight.Fixtures.pressAndDrag;
import static velronor.borderlight.Fixtures.prefs;
import static velronor.borderlight.Fixtures.touch;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotchSettingsActivityTest {
    NotchSettingsActivity activity;

    @Before
    public void open() {
        // This runs before the activity is built so that the sliders restore from the default
        // preferences, which the 80 and 43 checked below depend on.
        MainActivity.setDefaultPreferences(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the tests touch them.
        activity = Robolectric.buildActivity(NotchSettingsActivity.class).setup().get();
    }

    @Test
    public void slidersRestoreStoreAndRaiseConfigHelpWhileDragged() {
        assertEquals(80, ((SeekBar) activity.findViewById(R.id.seekBarNotchHeight)).getProgress());
        SeekBar weight = activity.findViewById(R.id.seekBarNotchSideTopHorizontalWeight);
        assertEquals(43, weight.getProgress());

        pressAndDrag(weight);
        // The default of false in this read means that only a stored true passes.
        assertTrue(prefs().getBoolean("velronor.borderlight.showconfighelp", false));
        // The delta of 3 lets the dragged position land anywhere from 47 to 53.
        assertEquals(50, prefs().getInt("velronor.borderlight.notchsideweighthtop", 0), 3);
        // Lifting the finger must clear the flag again, and the default of true in the read below
        // makes a missing key fail.
        touch(weight, MotionEvent.ACTION_UP, weight.getWidth() / 2f);
        assertFalse(prefs().getBoolean("velronor.borderlight.showconfighelp", true));
    }

    @Test
    public void closeOfflineWaitsASecondThenOpensMainSettings() {
        offline();
        activity.findViewById(R.id.closeNotchSettings).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Robolectric's main looper is paused, so idleFor advances its clock. At 999 ms nothing
        // has started yet, and one more millisecond releases the post, which pins the wait to
        // exactly one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(loading.isShowing());
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
