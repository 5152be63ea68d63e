/*
 * Ad service stand-in (the ad service is not rebuilt here): a request answers later, on the main
 * thread, with a load when the device has an active network and the network error otherwise.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** Runs loaded on success, then tells whichever listener is set by the time it answers. */
    static void answer(Context context, Supplier<AdListener> listener, Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            boolean online = network != null && network.isConnected();
            if (online) loaded.run();
            AdListener adListener = listener.get();
            if (adListener == null) return;
            if (online) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
        });
    }
}
