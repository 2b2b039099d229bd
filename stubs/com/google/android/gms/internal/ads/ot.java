// Plain stand-in for the ad SDK's internal banner controller behind a banner view (no network, no
// real ads): it keeps the listener, size and ad unit id it is given.
package com.google.android.gms.internal.ads;

import advertising.AdListener;
import advertising.AdSize;

public final class ot {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdListener e() {
        return adListener;
    }

    public AdSize f() {
        return adSize;
    }

    public String h() {
        return adUnitId;
    }

    public void m(AdListener adListener) {
        this.adListener = adListener;
    }

    public void o(AdSize adSize) {
        this.adSize = adSize;
    }

    public void q(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
