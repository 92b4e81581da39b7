/*
 * Shows a splash image for 1000 ms and then moves on, trying to show an interstitial ad along the
 * way. Its static adRequest and interstitialAd are shared with FrontActivity, which replaces them
 * with its own. onCreate starts one ad load. The delayed runnable then builds and starts another
 * before calling goToNextScreen, which picks the next activity. onDestroy removes the pending
 * runnable.
 */
package com.fenberio.backgrounderaser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends AppCompatActivity {
    public static AdRequest adRequest;
    public static InterstitialAd interstitialAd;
    private final Handler handler = new Handler();
    /**
     * The runnable assigns a new interstitialAd just before calling this, so from there the first
     * branch is taken; with a null ad, MainActivity opens instead of FrontActivity.
     */
    private void goToNextScreen() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdRequest request = new AdRequest.Builder().build();
                    interstitialAd.loadAd(request);
                    Intent go = new Intent(SplashScreen.this, FrontActivity.class);
                    startActivity(go);
                    finish();
                }
            });

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // When the ad finishes loading, it is shown at once.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });
            // An ad that has already loaded ends the method here without starting FrontActivity;
            // otherwise FrontActivity opens at once and the splash finishes.
            if (interstitialAd.isLoaded()) {
                return;
            }

            Intent go = new Intent(SplashScreen.this, FrontActivity.class);
            startActivity(go);
            finish();
        } else {
            Intent go = new Intent(this, MainActivity.class);
            startActivity(go);
            finish();
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // These objects are replaced when the runnable assigns new ones to both static fields.
        adRequest = new AdRequest.Builder().build();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.interstitial));
        interstitialAd.loadAd(adRequest);


        ImageView splashImage=findViewById(R.id.im);
        splashImage.setImageResource(R.drawable.splash);
        int SPLASH_DISPLAY_LENGTH = 1000;
        // The Handler is created on the main thread; onDestroy removes the callback, so it doesn't
        // run once the user has left this screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                adRequest = new AdRequest.Builder().build();
                interstitialAd = new InterstitialAd(SplashScreen.this);
                interstitialAd.setAdUnitId(SplashScreen.this.getString(R.string.interstitial));
                interstitialAd.loadAd(adRequest);
                goToNextScreen();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
