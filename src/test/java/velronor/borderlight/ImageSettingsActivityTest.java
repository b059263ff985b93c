/*
 * Checks the image settings screen against the shared preference store: sliders and the fill
 * switch start from the defaults MainActivity writes and store each change at once, a picked image
 * goes through ImageStore and raises the new-image flag, and closing shows a loading dialog before
 * moving on to the main settings.
 */
package velronor.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velronor.borderlight.Fixtures.pickedImage;
import static velronor.borderlight.Fixtures.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ImageStore;

@RunWith(RobolectricTestRunner.class)
public class ImageSettingsActivityTest {
    ImageSettingsActivity activity;

    @Before
    public void open() {
        // Defaults go in before the activity is built, since the screen reads its starting values
        // while being set up.
        MainActivity.setDefaultPreferences(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(ImageSettingsActivity.class).setup().get();
    }

    @Test
    public void slidersAndFillSwitchRestoreAndStoreTheirValues() {
        SeekBar visibility = activity.findViewById(R.id.seekBarVisibilityUnlocked);
        assertEquals(40, visibility.getProgress());
        visibility.setProgress(70);
        assertEquals(70, prefs().getInt("velronor.borderlight.imagevisibilityunlocked", 0));
        ((SeekBar) activity.findViewById(R.id.seekBarDesaturationLocked)).setProgress(30);
        assertEquals(30, prefs().getInt("velronor.borderlight.imagedesaturationlocked", 0));

        activity.findViewById(R.id.switchImageFill).performClick();
        // Read with default true, so only a stored false passes; the fill switch starts on.
        assertFalse(prefs().getBoolean("velronor.borderlight.imagefillscreen", true));
    }

    @Test
    public void pickedBackgroundImageIsStoredAndAnnounced() {
        activity.findViewById(R.id.setBgImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser that wraps the GET_CONTENT request in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(pickedImage(Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888))));
        // Width 8 matches the 8 by 5 bitmap, showing the stored file is the picked one.
        assertEquals(8, new ImageStore().loadImage(activity).getWidth());
        assertTrue(prefs().getBoolean("velronor.borderlight.enableimage", false));
        assertTrue(prefs().getBoolean("velronor.borderlight.hasnewimage", false));
    }

    @Test
    public void closeOpensMainSettingsAfterTheLoadingDialog() {
        activity.findViewById(R.id.closeImageSettings).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Idling runs the posted work that dismisses the dialog and starts the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals(MainSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
