package com.tortarel.hatandcrownphotoeditor.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.ads.InterstitialAd;
import com.tortarel.hatandcrownphotoeditor.R;
import com.tortarel.hatandcrownphotoeditor.activity.EditActivity;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Holds EditActivity's work outside the view: scaling the picked photo, the interstitial ad and
 * the share page.
 */
public class EditActivityPresenter {

    private final EditActivity mActivity;
    public InterstitialAd fb_interstitial;
    /** When set, the next showFbInterstitial opens the share page. */
    public boolean FLAG_OPEN_SHARE_PAGE;
    /** The file that EditActivity.saveBitmap wrote last. */
    public Uri savedImageUri;

    public EditActivityPresenter(EditActivity activity) {
        mActivity = activity;
    }

    /**
     * The photo decoded, downsampled and rotated for display. An IOException is rethrown
     * unchecked.
     */
    public Bitmap scaleImageBitmap(Uri uri) {
        try {
            return mActivity.scaleImage(mActivity, uri);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void loadFbInterstitial() {
        fb_interstitial = new InterstitialAd(mActivity, mActivity.getString(R.string.fb_interstitial_placement_id));
        fb_interstitial.loadAd();
    }

    /**
     * Shows the interstitial if it has loaded, then opens the share page when FLAG_OPEN_SHARE_PAGE
     * is set, and clears it.
     */
    public void showFbInterstitial() {
        if (fb_interstitial != null && fb_interstitial.isAdLoaded()) {
            fb_interstitial.show();
        }
        if (FLAG_OPEN_SHARE_PAGE) {
            FLAG_OPEN_SHARE_PAGE = false;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, savedImageUri);
            mActivity.startActivity(Intent.createChooser(share, null));
        }
    }
}
