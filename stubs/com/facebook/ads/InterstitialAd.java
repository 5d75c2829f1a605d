/*
 * A stand-in for Facebook Audience Network's InterstitialAd, with only the members that the app
 * calls. No ad server is reachable here, so the ad never loads and show() shows nothing.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /** Asks for an ad; with no ad server it never arrives. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Shows the loaded ad; as none loads, shows nothing. */
    public void show() {
    }
}
