/*
 * Runs the main settings screen: each control reads its start value from the shared
 * "velronor.borderlight" preferences and writes every change straight back. Seek bars, six color
 * swatches, the notch and image switches, and clipboard copy/import all go through the preferences
 * instance opened in onCreate, which must exist before any binding helper runs. Opening the notch
 * or image sub-screen records the target in pendingScreen and shows a blocking loader. It then
 * tries a Facebook interstitial when online, and calls launchPendingScreen once the ad closes,
 * fails, or a one-second offline delay passes. Banner ads load at start-up and are released in
 * onDestroy.
 */
package velronor.borderlight;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.IOException;

import unnamed.AppLinks;
import unnamed.ImageStore;
import unnamed.SettingsTransfer;

public class MainSettingsActivity extends AppCompatActivity {

    /**
     * Opened in onCreate; every binding helper and listener reads and writes through it, so it
     * must be assigned before they run.
     */
    public SharedPreferences preferences;
    /**
     * Starting color for every picker dialog; this file never reassigns it, so each picker opens
     * on white whatever the slot's stored color is.
     */
    public int selectedColor = Color.WHITE;

    public SimpleArcDialog loadingDialog;

    /**
     * Built anew by each loadInterstitialAd call and null until the first online navigation
     * attempt, which is why onDestroy checks it.
     */
    public InterstitialAd interstitialAd;
    public com.facebook.ads.AdView facebookBanner;
    /**
     * Target of the next navigation: 1 opens the notch screen, 2 the image screen; read only by
     * launchPendingScreen.
     */
    public int pendingScreen;
    /**
     * Set by the navigation click handlers and cleared once a screen is started, so a second
     * callback finds it false and launches nothing.
     */
    public boolean pendingNavigation = false;

    /**
     * Shows a non-cancelable loader, then either loads an interstitial whose callbacks finish the
     * navigation, or, offline, waits one second before dismissing the loader and navigating.
     */
    public void showAdThenNavigate() {
        ArcConfiguration customLoader = new ArcConfiguration(this.getApplicationContext());
        customLoader.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        customLoader.setText("Ads Lodding\nPlease wait..");
        loadingDialog.setConfiguration(customLoader);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        loadingDialog.show();


        if (isNetworkAvailable()) {
            loadInterstitialAd();
        } else {
            // The runnable is posted to the main thread and runs after the click handler returns,
            // so pendingNavigation is already true when launchPendingScreen reads it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dismissLoadingDialog();
                    launchPendingScreen();
                }
            }, 1000);
        }
    }
    /**
     * The placement ID comes from the FB_Banner string resource; the view is kept in a field so
     * onDestroy can release it.
     */
    public void loadFacebookBanner() {
        facebookBanner = new com.facebook.ads.AdView(this, getResources().getString(R.string.FB_Banner), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.Fb_banner_cantain);
        // Add the ad view to your activity layout
        adContainer.addView(facebookBanner);
        // Request an ad
        facebookBanner.loadAd();

    }
    public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    /**
     * Starts the screen chosen by pendingScreen and then finishes this activity, so a later return
     * creates a fresh instance that rereads preferences. It does nothing while pendingNavigation
     * is false. Any pendingScreen other than 1 or 2 starts nothing but still finishes and leaves
     * the flag set.
     */
    public final void launchPendingScreen() {
        if (pendingNavigation) {
            if (pendingScreen == 1) {
                Intent intent = new Intent(this, NotchSettingsActivity.class);
                startActivity(intent);
                pendingNavigation = false;
            } else if (pendingScreen == 2) {
                Intent intent = new Intent(this, ImageSettingsActivity.class);
                startActivity(intent);
                pendingNavigation = false;
            }
            finish();
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, which yields false here;
     * otherwise connected or connecting both count as online.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Requests an AdMob banner only when online; offline the view is set GONE so it takes no
     * layout space.
     */
    public final void loadAdMobBanner(){
        AdView adView = (AdView) findViewById(R.id.adView);
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Tints the six swatches by index: buttonColor1 gets colors[0] through buttonColor6 with
     * colors[5], so MainActivity.getColors must return at least six entries. setTint needs API 21,
     * hence the annotation and the callers' version checks.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public void tintColorButtons() {
        int[] colors = MainActivity.getColors(this);
        findViewById(R.id.buttonColor1).getBackground().setTint(colors[0]);
        findViewById(R.id.buttonColor2).getBackground().setTint(colors[1]);
        findViewById(R.id.buttonColor3).getBackground().setTint(colors[2]);
        findViewById(R.id.buttonColor4).getBackground().setTint(colors[3]);
        findViewById(R.id.buttonColor5).getBackground().setTint(colors[4]);
        findViewById(R.id.buttonColor6).getBackground().setTint(colors[5]);
    }

    /**
     * Handles the picker started with request code 1 by the image switch. Only a successful pick
     * with data that ImageStore saves without IOException stores enableimage as true; every other
     * path stores false. Android calls this before onResume, which then syncs the switch to the
     * stored value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1){
            if(resultCode == RESULT_OK){
                if (data != null) {
                    try {
                        new ImageStore().saveImage(data.getData(), this);
                        preferences.edit().putBoolean("velronor.borderlight.enableimage", true).apply();
                    } catch (IOException e) {
                        e.printStackTrace();
                        preferences.edit().putBoolean("velronor.borderlight.enableimage", false).apply();
                    }
                } else {
                    preferences.edit().putBoolean("velronor.borderlight.enableimage", false).apply();
                }
            } else {
                preferences.edit().putBoolean("velronor.borderlight.enableimage", false).apply();
            }
        } else {
            preferences.edit().putBoolean("velronor.borderlight.enableimage", false).apply();
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().hide();
        loadAdMobBanner();
        loadFacebookBanner();
        loadingDialog = new SimpleArcDialog(this);


        // Must be assigned before the bind helpers below, which read their start values through
        // it.
        preferences = this.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);

        // The consent entry is made visible only when the ineea flag is stored as true.
        if (preferences.getBoolean("velronor.borderlight.ineea", false)) {
            TextView consentButton = (TextView) findViewById(R.id.showUpdateConsent);
            consentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            consentButton.setVisibility(View.VISIBLE);
        }

        // Plain bindings: progress persists under the given key, default 0.
        bindSeekBar(R.id.seekBarSpeed, "velronor.borderlight.cyclespeed");
        bindSeekBar(R.id.seekBarBorderSize, "velronor.borderlight.bordersize");
        bindSeekBar(R.id.seekBarBorderSizeLockscreen, "velronor.borderlight.bordersizelockscreen");

        // The radius bars also raise the showconfighelp flag while being dragged.
        bindSeekBarWithHelp(R.id.seekBarRadiusBottom, "velronor.borderlight.radiusbottom");
        bindSeekBarWithHelp(R.id.seekBarRadiusTop, "velronor.borderlight.radiustop");

        // Below Lollipop setTint is unavailable, so the swatches keep their default backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tintColorButtons();
        }

        // The index maps each button to its slot in the stored color array, matching
        // tintColorButtons.
        bindColorButton(R.id.buttonColor1, 0);
        bindColorButton(R.id.buttonColor2, 1);
        bindColorButton(R.id.buttonColor3, 2);
        bindColorButton(R.id.buttonColor4, 3);
        bindColorButton(R.id.buttonColor5, 4);
        bindColorButton(R.id.buttonColor6, 5);

        Switch notchSwitch = (Switch) findViewById(R.id.switchNotch);
        notchSwitch.setChecked(preferences.getBoolean("velronor.borderlight.enablenotch", false));
        notchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("velronor.borderlight.enablenotch", isChecked).apply();
            }
        });

        Switch imageSwitch = (Switch) findViewById(R.id.switchImage);
        imageSwitch.setChecked(preferences.getBoolean("velronor.borderlight.enableimage", false));
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on without a saved image launches a picker instead of writing the
                // preference. The switch stays checked until onActivityResult stores the outcome
                // and onResume resets the switch from it. Turning off, or on with an image already
                // saved, writes the value directly.
                if(isChecked && !new ImageStore().hasImage(MainSettingsActivity.this)) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select image"), 1);
                    Toast.makeText(MainSettingsActivity.this, "Please select an image first.", Toast.LENGTH_LONG).show();
                } else {
                    preferences.edit().putBoolean("velronor.borderlight.enableimage", isChecked).apply();
                }
            }
        });

        TextView notchSettingsTextView = (TextView) findViewById(R.id.showNotchSettings);
        notchSettingsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingScreen = 1; // 1 = Notch
                showAdThenNavigate();
                pendingNavigation = true;
            }
        });
        TextView imageSettingsTextView = (TextView) findViewById(R.id.showImageSettings);
        imageSettingsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingScreen = 2; // 2 = Image
                showAdThenNavigate();
                pendingNavigation = true;
            }
        });




        TextView privacyPolicyBtn = (TextView) findViewById(R.id.showPrivacyPolicy);
        privacyPolicyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppLinks.privacyPolicyUrl));
                startActivity(browserIntent);
            }
        });
        TextView rateusBtn = (TextView) findViewById(R.id.rateus);
        rateusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(AppLinks.storeUrl);
                Intent go_market = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK with CLEAR_TASK opens the store page in a cleared task of its own
                // rather than on top of this screen.
                go_market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    //Check if Google Market exist in your phone
                    startActivity(go_market);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainSettingsActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView moreappBtn = (TextView) findViewById(R.id.moreapp);
        moreappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(AppLinks.moreAppsUrl);
                Intent go_market = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    //Check if Google Market exist in your phone
                    startActivity(go_market);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainSettingsActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView shareappBtn = (TextView) findViewById(R.id.shareapp);
        shareappBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, AppLinks.shareMessage+" Developed By :" + AppLinks.storeUrl);
                // insertImage copies the banner drawable into the shared image store and returns
                // its content URI as a string, which is attached as the shared stream.
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MediaStore.Images.Media.insertImage(MainSettingsActivity.this.getContentResolver(),
                        BitmapFactory.decodeResource(MainSettingsActivity.this.getResources(), R.drawable.banner), null, null)));
                startActivity(Intent.createChooser(share, "Share Image using"));
            }
        });

        TextView copySettings = (TextView) findViewById(R.id.copySettings);
        copySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exportSettings signals failure with null; a missing clipboard service gets its
                // own message.
                String json = new SettingsTransfer(MainSettingsActivity.this).exportSettings();
                if (json != null) {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("Borderlight settings", json);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(MainSettingsActivity.this, "Settings copied to clipboard!", Toast.LENGTH_LONG).show();
                    } else Toast.makeText(MainSettingsActivity.this, "Failed to copy settings!", Toast.LENGTH_LONG).show();
                } else Toast.makeText(MainSettingsActivity.this, "Failed to export settings!", Toast.LENGTH_LONG).show();
            }
        });

        TextView importSettings = (TextView) findViewById(R.id.importSettings);
        importSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Any missing link in this chain, such as no clip or an item without text,
                    // throws and falls into the catch below with the generic failure toast.
                    final String clipboardString = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                    // A shape check for a bracketed array before the text reaches importSettings:
                    // "[{...}]" passes, while "{...}" is rejected without parsing.
                    if (clipboardString.startsWith("[") && clipboardString.endsWith("]")) {
                        if (new SettingsTransfer(MainSettingsActivity.this).importSettings(clipboardString)) {
                            Toast.makeText(MainSettingsActivity.this, "Settings successfully imported from clipboard", Toast.LENGTH_LONG).show();
                            // On success the activity restarts with its own intent, so every
                            // control is rebuilt from the newly imported preferences.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);
                            return;
                        } else {
                            Toast.makeText(MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        Toast.makeText(MainSettingsActivity.this, "Clipboard does not contain Borderlight settings!", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(MainSettingsActivity.this, "Failed to import settings!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Resyncs the image switch with the stored flag after the picker returns. If the value
     * differs, setChecked fires the switch listener, which writes the same value back.
     */
    @Override
    public void onResume() {
        super.onResume();

        Switch imageSwitch = (Switch) findViewById(R.id.switchImage);
        imageSwitch.setChecked(preferences.getBoolean("velronor.borderlight.enableimage", false));
    }

    @Override
    public void onDestroy() {
        // The banner always exists after onCreate, while the interstitial exists only after an
        // online navigation attempt, hence the null check.
        facebookBanner.destroy();
        if (interstitialAd != null) interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Sets the bar from the stored int, default 0, before attaching the listener, so the initial
     * setProgress writes nothing back; after that every change is persisted at once.
     */
    public final void bindSeekBar(int seekBarId, final String preference) {
        SeekBar seekBar = (SeekBar) findViewById(seekBarId);
        seekBar.setProgress(preferences.getInt(preference, 0));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt(preference, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Same as bindSeekBar, plus the showconfighelp flag: true while a finger is on the bar, false
     * on release.
     */
    public final void bindSeekBarWithHelp(int seekBarId, final String preference) {
        SeekBar seekBar = (SeekBar) findViewById(seekBarId);
        seekBar.setProgress(preferences.getInt(preference, 0));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preferences.edit().putInt(preference, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                preferences.edit().putBoolean("velronor.borderlight.showconfighelp", true).apply();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preferences.edit().putBoolean("velronor.borderlight.showconfighelp", false).apply();
            }
        });
    }

    /**
     * Creates a new interstitial each call. onAdLoaded dismisses the loader and shows the ad, and
     * its dismissal then calls launchPendingScreen. onError dismisses the loader and navigates at
     * once, so a failed load still reaches the chosen screen.
     */
    public void loadInterstitialAd() {
        // Instantiate an InterstitialAd object with a placement ID.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.Fb_Interstital));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e("TAG", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.e("TAG", "Interstitial ad dismissed.");
                launchPendingScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                dismissLoadingDialog();
                launchPendingScreen();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                dismissLoadingDialog();
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("TAG", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("TAG", "Interstitial ad impression logged!");
            }
        };


        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }


    /**
     * Opens a flower-wheel color picker for one slot. Only the OK button persists the chosen color
     * via MainActivity.setColor at this index and retints the swatches; live selection and cancel
     * change nothing.
     */
    public final void bindColorButton(int buttonId, final int index) {
        Button button = (Button) findViewById(buttonId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder colorPickerDialogBuilder = ColorPickerDialogBuilder.with(MainSettingsActivity.this);

                colorPickerDialogBuilder.setTitle("Choose color");
                colorPickerDialogBuilder.initialColor(selectedColor);
                colorPickerDialogBuilder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
                colorPickerDialogBuilder.density(12);
                colorPickerDialogBuilder.setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                });
                colorPickerDialogBuilder.setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Saved before tinting, so tintColorButtons rereads the new color.
                        MainActivity.setColor(getApplicationContext(), index, selectedColor);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            tintColorButtons();
                        }
                    }
                });
                colorPickerDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                colorPickerDialogBuilder.build().show();
            }
        });
    }

}
