/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: there is no ad server,
 * so no ad is ever shown. Only the members that the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Reports the (empty) initialisation on the main looper, as the service does. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() { });
            }
        });
    }
}
