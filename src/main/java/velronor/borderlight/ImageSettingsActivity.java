/*
 * Provides the settings screen for the wallpaper's background image. Four seek bars and a switch
 * write directly into the preference file that BorderlightWallpaperService reads on every frame,
 * and a button picks an image through the system chooser and stores it with ImageStore. Closing
 * shows a non-cancellable loading dialog and loads an interstitial ad when a network is up.
 * MainSettingsActivity opens once the ad closes or fails, or after one second when offline.
 * pendingMainSettings gates that last step so it runs once per close tap.
 */
package velronor.borderlight;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.io.IOException;

import unnamed.ImageStore;

public class ImageSettingsActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public SimpleArcDialog loadingDialog;

    public InterstitialAd interstitialAd;

    /**
     * Set by the close button; openMainSettings acts only while it is true and then clears it, so
     * a later ad callback cannot open the settings again.
     */
    public boolean pendingMainSettings = false;

    /**
     * The close button sets pendingMainSettings after calling this method. That still works
     * because every path to openMainSettings runs later, from the delayed runnable or from an ad
     * callback.
     */
    public void showAdAndClose() {
        ArcConfiguration customLoader = new ArcConfiguration(getApplicationContext());
        customLoader.setLoaderStyle(SimpleArcLoader.STYLE.COMPLETE_ARC);
        customLoader.setText("Ads Lodding\nPlease wait..");


        loadingDialog.setConfiguration(customLoader);
        // dialog will always persist while ad is loading
        loadingDialog.setCancelable(false);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        loadingDialog.show();

        // When offline, the dialog stays for one second and then the screen moves on, with no ad
        // request made.
        if (this.isOnline()) {
            loadInterstitialAd();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    openMainSettings();
                }
            }, 1000);
        }
    }

    public final void openMainSettings() {
        if(pendingMainSettings) {
            Intent settingsIntent = new Intent(this, MainSettingsActivity.class);
            startActivity(settingsIntent);
            finish();
            pendingMainSettings = false;
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public final void loadBannerAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // When offline, GONE removes the banner from the layout instead of leaving an empty slot.
        if (this.isOnline()) {
                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
        } else {
                mAdView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 1 matches the one used for the image chooser in onCreate.
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                try {
                    // enableimage is turned on only after the save succeeds; on IOException the
                    // user sees a toast and the preferences stay unchanged.
                    new ImageStore().saveImage(resultData.getData(), this);
                    prefs.edit().putBoolean("velronor.borderlight.enableimage",true).apply();

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed to save image!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_settings);
        getSupportActionBar().hide();
        loadBannerAd();

        loadingDialog = new SimpleArcDialog(this);

        prefs = getSharedPreferences("velronor.borderlight", MODE_PRIVATE);
        // drawFrame divides these values by 100 on every frame, so moving a bar changes the
        // running wallpaper on its next frame.
        bindSeekBar(R.id.seekBarVisibilityLocked, "velronor.borderlight.imagevisibilitylocked");
        bindSeekBar(R.id.seekBarVisibilityUnlocked, "velronor.borderlight.imagevisibilityunlocked");
        bindSeekBar(R.id.seekBarDesaturationLocked, "velronor.borderlight.imagedesaturationlocked");
        bindSeekBar(R.id.seekBarDesaturationUnlocked, "velronor.borderlight.imagedesaturationunlocked");

        Switch fillScreenSwitch = (Switch) findViewById(R.id.switchImageFill);
        // Defaults to true, the same default drawFrame uses when it reads this key.
        fillScreenSwitch.setChecked(prefs.getBoolean("velronor.borderlight.imagefillscreen", true));
        fillScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.edit().putBoolean("velronor.borderlight.imagefillscreen",b).apply();
            }
        });

        TextView setBgImage = (TextView) findViewById(R.id.setBgImage);
        setBgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                // The chosen image comes back in onActivityResult with request code 1.
                startActivityForResult(Intent.createChooser(intent, "Select image"), 1);
            }
        });

        TextView closeImageSettings = (TextView) findViewById(R.id.closeImageSettings);
        closeImageSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdAndClose();
                pendingMainSettings = true;
            }
        });

        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * The listener is attached right after loadAd. Each outcome ends in openMainSettings: directly
     * on failure, or through onAdClosed after the ad has been shown.
     */
    public void loadInterstitialAd(){
        interstitialAd= new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_Insti));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // Ad Callback Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // Failed to load interstitial ad
                Log.e("TAG", "Interstitial ad failed to load: " + error);
                dismissLoadingDialog();
                openMainSettings();

            }


            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
               openMainSettings();

            }

            @Override
            public void onAdLoaded() { // Interstitial ad loaded, show it
                // The loading dialog is dismissed before the ad is shown, so it does not stay open
                // behind it.
                dismissLoadingDialog();
                interstitialAd.show();
            }

            @Override
            public void onAdImpression() {
            }
        });
    }

    /**
     * The bar starts from the stored value, or 0 when unset. The listener is attached after
     * setProgress, so setting up the bar writes nothing; every later change is saved under the
     * same key.
     */
    public final void bindSeekBar(int id, final String key) {
        SeekBar seekBar = (SeekBar) findViewById(id);
        seekBar.setProgress(prefs.getInt(key, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                prefs.edit().putInt(key, value).apply();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void dismissLoadingDialog(){
        loadingDialog.dismiss();
    }

}
