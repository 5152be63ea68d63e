/*
 * Ad service stand-in (the ad service is not rebuilt here): the interstitial is a plain
 * full-screen dialog. A tap on it leaves the app and closes it; closing it, by back or dismiss,
 * closes the ad. A shown ad is no longer loaded.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Ignored in this stub. The SDK's loadAd throws IllegalStateException when no ad unit id was
     * set.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(context, () -> adListener, () -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        View ad = new View(context);
        ad.setBackgroundColor(Color.rgb(0, 120, 215));
        ad.setOnClickListener(view -> {
            adListener.onAdLeftApplication();
            dialog.dismiss();
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(closed -> adListener.onAdClosed());
        dialog.show();
        adListener.onAdOpened();
    }
}
