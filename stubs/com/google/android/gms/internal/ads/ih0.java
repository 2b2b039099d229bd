// Plain stand-in for the ad SDK's internal logger (no network, no real ads): writes to the log.
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class ih0 {

    private ih0() {
    }

    public static void d(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
