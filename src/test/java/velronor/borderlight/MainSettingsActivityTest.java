/*
 * Drives the main settings screen and checks each control against the preference store, the image
 * file, the clipboard, started intents and toasts. open writes the defaults and builds a fresh
 * screen for each test, and the helpers find views, read the colour a button shows and fetch the
 * next started intent. Native graphics mode is on so that tint reads real pixels and the colour
 * wheel can be laid out and touched.
 */
package velronor.borderlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velronor.borderlight.Fixtures.offline;
import static velronor.borderlight.Fixtures.pickedImage;
import static velronor.borderlight.Fixtures.pressAndDrag;
import static velronor.borderlight.Fixtures.prefs;
import static velronor.borderlight.Fixtures.touch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.HashMap;

import unnamed.AppLinks;
import unnamed.ImageStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainSettingsActivityTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the copy and import tests, which read and set clips through it.
     */
    ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    /**
     * Kept so that tests can run the screen through pause and resume after a picker result.
     */
    ActivityController<MainSettingsActivity> controller;
    MainSettingsActivity activity;

    @Before
    public void open() {
        // Defaults go in first, since the screen reads its starting values from the store while
        // being set up.
        MainActivity.setDefaultPreferences(app);
        controller = Robolectric.buildActivity(MainSettingsActivity.class).setup();
        activity = controller.get();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Each call takes one intent off the started queue, so successive calls see successive starts,
     * and null once none is left.
     */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Draws the button background into a 9 by 9 bitmap and samples the centre pixel (4, 4), which
     * is the colour the button shows whatever its corners look like.
     */
    static int tint(View button) {
        Bitmap pixel = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        Drawable background = button.getBackground();
        background.setBounds(0, 0, 9, 9);
        background.draw(new Canvas(pixel));
        return pixel.getPixel(4, 4);
    }

    /**
     * Depth-first in child order, returning the first view of the type, or null; for a view that
     * is not a group the instanceof check ends the loop at once.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void slidersAndNotchSwitchRestoreAndStoreTheirValues() {
        SeekBar speed = activity.findViewById(R.id.seekBarSpeed);
        // 10 here and 96 below are the defaults MainActivity wrote in open.
        assertEquals(10, speed.getProgress());
        speed.setProgress(15);
        assertEquals(15, prefs().getInt("velronor.borderlight.cyclespeed", 0));
        assertEquals(96, ((SeekBar) activity.findViewById(R.id.seekBarRadiusTop)).getProgress());

        SeekBar radiusBottom = activity.findViewById(R.id.seekBarRadiusBottom);
        // While the finger is down the help flag is set, and the middle of the bar stores a value
        // within 5 of 100.
        pressAndDrag(radiusBottom);
        assertTrue(prefs().getBoolean("velronor.borderlight.showconfighelp", false));
        assertEquals(100, prefs().getInt("velronor.borderlight.radiusbottom", 0), 5);
        // Lifting the finger clears the help flag again.
        touch(radiusBottom, MotionEvent.ACTION_UP, radiusBottom.getWidth() / 2f);
        assertFalse(prefs().getBoolean("velronor.borderlight.showconfighelp", true));

        click(R.id.switchNotch);
        // Read with default true, so only a stored false passes.
        assertFalse(prefs().getBoolean("velronor.borderlight.enablenotch", true));
    }

    @Test
    public void colourWheelOkStoresThePickedColourIntoThePressedSlot() {
        // Slot 4 is index 3 of the colour list, which is green by default.
        assertEquals(Color.GREEN, tint(activity.findViewById(R.id.buttonColor4)));
        click(R.id.buttonColor4);
        // Idling lets the dialog be shown and laid out; the wheel needs a width before it can be
        // touched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        assertTrue(wheel.getWidth() > 0);
        // A press at the wheel's right edge, at mid-height, selects red, as the assertions below
        // require.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Color.RED, MainActivity.getColors(app)[3]);
        // Index 2, the neighbouring slot, keeps its green, so OK writes only the pressed slot.
        assertEquals(Color.GREEN, MainActivity.getColors(app)[2]);
        // The button is redrawn with the new colour.
        assertEquals(Color.RED, tint(activity.findViewById(R.id.buttonColor4)));
    }

    @Test
    public void imageSwitchPicksAndStoresAnImage() {
        // With no image stored yet, the switch opens an image chooser and a toast asks for an
        // image.
        click(R.id.switchImage);
        Intent chooser = started(activity);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertEquals("Please select an image first.", ShadowToast.getTextOfLatestToast());

        Uri image = pickedImage(Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888));
        // The result is saved through ImageStore, so the height 7 of the 12 by 7 bitmap is read
        // back from the file.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        assertTrue(prefs().getBoolean("velronor.borderlight.enableimage", false));
        assertTrue(new ImageStore().hasImage(app));
        assertEquals(7, new ImageStore().loadImage(app).getHeight());

        // A second click turns the stored image flag off again.
        click(R.id.switchImage);
        assertFalse(prefs().getBoolean("velronor.borderlight.enableimage", true));
    }

    @Test
    public void cancelledOrFailedPickLeavesTheImageOff() {
        click(R.id.switchImage);
        Intent chooser = started(activity);
        // A cancelled pick carries no data; after pause and resume the switch must show as off.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        controller.pause().resume();
        assertFalse(((Switch) activity.findViewById(R.id.switchImage)).isChecked());

        click(R.id.switchImage);
        Uri broken = Uri.parse("content://media/picked/broken");
        // A stream whose first read fails, so saveImage's copy throws and deletes its partial
        // file.
        shadowOf(app.getContentResolver()).registerInputStream(broken, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        shadowOf(activity).receiveResult(started(activity), Activity.RESULT_OK, new Intent().setData(broken));
        controller.pause().resume();
        assertFalse(prefs().getBoolean("velronor.borderlight.enableimage", true));
        assertFalse(((Switch) activity.findViewById(R.id.switchImage)).isChecked());
        // No image file exists afterwards, because the failed copy never reached the rename.
        assertFalse(new ImageStore().hasImage(app));
    }

    @Test
    public void notchAndImageSettingsOpenAfterTheLoadingDialog() {
        click(R.id.showNotchSettings);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The loading dialog cannot be dismissed by the user while it waits.
        assertFalse(shadowOf(loading).isCancelable());
        assertEquals("Ads Lodding\nPlease wait..", find(loading.getWindow().getDecorView(), TextView.class).getText().toString());
        // Idling runs the delayed step that closes the dialog, starts the notch settings and
        // finishes this screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertEquals(NotchSettingsActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());

        MainSettingsActivity second = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        // Offline is set after setup and before the click, so only the click's path sees no
        // network.
        offline();
        second.findViewById(R.id.showImageSettings).performClick();
        // Offline the wait is exactly 1000 ms: nothing has started at 999 ms, and the image
        // settings start at the 1000th.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(started(second));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ImageSettingsActivity.class.getName(), started(second).getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    @Test
    public void linksOpenThePolicyTheStoreAndTheShareSheet() {
        click(R.id.showPrivacyPolicy);
        // Each link starts an intent whose data is the matching AppLinks value.
        assertEquals(Uri.parse(AppLinks.privacyPolicyUrl), started(activity).getData());
        click(R.id.moreapp);
        assertEquals(Uri.parse(AppLinks.moreAppsUrl), started(activity).getData());

        click(R.id.shareapp);
        // Share goes through a chooser; the wrapped ACTION_SEND carries the share text and an
        // attached stream.
        Intent share = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppLinks.shareMessage));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // From here on, starting an intent that no installed activity handles throws, so rate us
        // falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.rateus);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copySettingsPutsThemOnTheClipboard() {
        click(R.id.copySettings);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clip text is a JSON array holding the store's keys, radiustop among them.
        assertTrue(text.startsWith("[") && text.endsWith("]"));
        assertTrue(text.contains("velronor.borderlight.radiustop"));
        assertEquals("Settings copied to clipboard!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importSettingsRestoresThemAndRestartsTheScreen() {
        // A non-default colour makes the round trip carry a changed value and not only defaults.
        MainActivity.setColor(app, 0, Color.YELLOW);
        HashMap<String, Object> before = new HashMap<>(prefs().getAll());
        click(R.id.copySettings);
        // Clearing the store leaves only the clipboard copy to restore from.
        prefs().edit().clear().apply();

        click(R.id.importSettings);
        // Map equality compares values with their types, so an int that came back as a string
        // would fail.
        assertEquals(before, new HashMap<>(prefs().getAll()));
        assertEquals("Settings successfully imported from clipboard", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A successful import finishes the screen and starts a new one on the restored values.
        assertEquals(MainSettingsActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void importRejectsBrokenForeignAndMissingText() {
        HashMap<String, Object> before = new HashMap<>(prefs().getAll());
        // The first entry is valid but the array breaks after it; the store must stay unchanged,
        // so no part of the text was written.
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "[{\"key\":\"velronor.borderlight.cyclespeed\",\"type\":\"int\",\"value\":3}, {]"));
        click(R.id.importSettings);
        assertEquals("Failed to import settings!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, new HashMap<>(prefs().getAll()));

        // Plain text that is not settings gets its own message.
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "hello"));
        click(R.id.importSettings);
        assertEquals("Clipboard does not contain Borderlight settings!", ShadowToast.getTextOfLatestToast());

        clipboard.clearPrimaryClip();
        // Toasts are reset so that the next assertion can only see a toast from this click, whose
        // message matches the first case.
        ShadowToast.reset();
        click(R.id.importSettings);
        assertEquals("Failed to import settings!", ShadowToast.getTextOfLatestToast());
        // No failed import finishes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bannerShowsOnlineOnlyAndConsentOnlyWhenStored() {
        // Online with no stored consent flag, the banner is shown and the consent button is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.showUpdateConsent).getVisibility());

        offline();
        // Both conditions are set before a new screen is built, since they are read while it is
        // set up.
        prefs().edit().putBoolean("velronor.borderlight.ineea", true).apply();
        MainSettingsActivity again = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.showUpdateConsent).getVisibility());
    }
}
