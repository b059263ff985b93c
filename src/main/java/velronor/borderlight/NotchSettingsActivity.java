/*
 * Edits the notch settings: five seek bars read their start values from the shared preferences and
 * write each change back, raising showconfighelp while one is dragged. The close entry shows a
 * blocking loader and, when online, an AdMob interstitial. Once the ad closes, fails to load, or a
 * one-second offline delay passes, navigateBackToMain starts a fresh MainSettingsActivity and
 * finishes this one. preferences must be opened in onCreate before the seek bars are bound.
 */
package velronor.borderlight;

import android.annotation.SuppressLint;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

public class NotchSettingsActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    public InterstitialAd interstitialAd;
    /**
     * Set by the close handler and cleared on navigation, so only the first ad callback or timer
     * returns to the main screen.
     */
    public boolean pendingNavigation = false;

    public SimpleArcDialog loadingDialog;


    /**
     * Same flow as the main screen: a non-cancelable loader, then an interstitial online or a
     * one-second delayed return offline.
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
            // The runnable runs after the click handler has set pendingNavigation, so the offline
            // return goes ahead.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    dismissLoadingDialog();
                    navigateBackToMain();
                }
            }, 1000);
        }
    }

    public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }


    /**
     * Starts a new MainSettingsActivity because that screen finished itself when it opened this
     * one.
     */
    public final void navigateBackToMain() {
        if (pendingNavigation) {
            Intent intent = new Intent(this, MainSettingsActivity.class);
            startActivity(intent);
            finish();
            pendingNavigation = false;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Offline the banner is hidden with GONE instead of requesting an ad.
     */
    public final void loadBannerAd(){
        AdView adView = (AdView) findViewById(R.id.adView);
        if (isNetworkAvailable()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notch_settings);
        getSupportActionBar().hide();
        loadBannerAd();
        loadingDialog = new SimpleArcDialog(this);

        preferences = this.getSharedPreferences("velronor.borderlight", Context.MODE_PRIVATE);

        // Each bar persists to its own key, default 0.
        bindSeekBar(R.id.seekBarNotchHeight, "velronor.borderlight.notchheight");
        bindSeekBar(R.id.seekBarNotchMiddleWidth, "velronor.borderlight.notchmiddlewidth");
        bindSeekBar(R.id.seekBarNotchSidesWidth, "velronor.borderlight.notchsideswidth");

        bindSeekBar(R.id.seekBarNotchSideBottomHorizontalWeight, "velronor.borderlight.notchsideweighthbottom");
        bindSeekBar(R.id.seekBarNotchSideTopHorizontalWeight, "velronor.borderlight.notchsideweighthtop");

        TextView closeNotchSettingsTextView = (TextView) findViewById(R.id.closeNotchSettings);
        closeNotchSettingsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdThenNavigate();
                pendingNavigation = true;
            }
        });

        // Lets the window draw past the screen decorations, as on the main screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Creates a new AdMob interstitial per call and attaches the listener right after the load
     * request. onAdLoaded dismisses the loader and shows the ad, onAdClosed returns to the main
     * screen, and onAdFailedToLoad dismisses the loader and returns at once.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_Insti));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                navigateBackToMain();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG", "Interstitial ad failed to load: " + errorCode);
                dismissLoadingDialog();
                navigateBackToMain();

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                dismissLoadingDialog();
                interstitialAd.show();
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Every notch bar toggles showconfighelp: true on touch, false on release. The stored value is
     * applied before the listener is attached, so loading writes nothing back.
     */
    @SuppressLint("ClickableViewAccessibility")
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
                preferences.edit().putBoolean("velronor.borderlight.showconfighelp", true).apply();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preferences.edit().putBoolean("velronor.borderlight.showconfighelp", false).apply();
            }
        });
    }
}
