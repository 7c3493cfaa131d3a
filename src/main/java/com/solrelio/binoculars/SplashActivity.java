/*
 * Splash screen that starts loading an interstitial ad and, after two seconds, shows
 * FirstPageFragment in its container. showAdThenProceed shows the ad if it has loaded, or goes on
 * at once if not. Either way, launchNextActivity opens MainActivity when the camera permission is
 * held and PermissionsActivity when it is not. The outcome of the ad is stored in the
 * application's adShown flag.
 */
package com.solrelio.binoculars;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import fragment.FirstPageFragment;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    /**
     * Created once and reused, so later calls replace in the same fragment instance.
     */
    public FirstPageFragment firstPageFragment;
    /**
     * Null until a load succeeds, and set back to null once the ad shows or fails, so each loaded
     * ad is shown at most once.
     */
    public InterstitialAd interstitialAd;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so delayed tasks run on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        loadInterstitialAd();
        // After 2000 ms the first page is shown. The interstitial ad loads in the background
        // during this delay. The delay is cancelled when the screen is destroyed.
        handler.postDelayed(this::showFirstPage, 2000);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback, so showFirstPage never runs on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public final void showFirstPage() {
        try {
            if (firstPageFragment == null) {
                firstPageFragment = new FirstPageFragment();
            }

            // The fragment is added to the back stack under its toString name, also when the splash
            // is in the background. Failures are passed to the crash handler instead of stopping
            // the app.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.replace(R.id.fragment_container, firstPageFragment, "firstPageFrg");
            transaction.addToBackStack(firstPageFragment.toString()).commitAllowingStateLoss();
        } catch (Exception ex) {
            NVApplication.crashHandler.recordException(ex);
        }
    }

    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // With a null ad, showAdThenProceed skips straight to the next screen.
                        interstitialAd = null;
                        NVApplication.getInstance().adShown = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public final void launchNextActivity() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the splash and anything else in the task,
            // so pressing back on the next screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PermissionsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // Replaces the default window animation with a fade for the switch to the next screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void showAdThenProceed() {
        if (interstitialAd == null) {
            launchNextActivity();
        } else {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    interstitialAd = null;
                    // adShown becomes true only after the user dismisses the ad.
                    NVApplication.getInstance().adShown = true;
                    launchNextActivity();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    interstitialAd = null;
                    NVApplication.getInstance().adShown = false;
                    launchNextActivity();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once the ad is on screen; the dismissal callback still runs
                    // launchNextActivity afterwards.
                    interstitialAd = null;
                }
            });
            // The callback must be set before show, or the dismissal and failure events that lead
            // on to launchNextActivity would be missed.
            interstitialAd.show(SplashActivity.this);
        }
    }
}
