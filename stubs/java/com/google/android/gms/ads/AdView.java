/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView (old 19.x API): a plain placeholder that
 * shows "Ad" ("Test ad" for a test device) on a coloured background, sized by its AdSize.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFD54F);
        setTextColor(Color.BLACK);
    }

    /**
     * In this stub the size can be set again at any time, while the SDK allows setting it only
     * once and throws otherwise.
     */
    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * This stub loads without checking that the size and unit id are set, while the SDK throws if
     * either is missing.
     */
    public void loadAd(final AdRequest adRequest) {
        AdNetwork.load(mAdUnitId, new AdNetwork.LoadAnswer() {
            @Override
            public void onLoaded() {
                setText(adRequest.isTest() ? "Test ad" : "Ad");
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = resolveSize(mAdSize.getWidthInPixels(getContext()), widthMeasureSpec);
        int height = mAdSize.getHeightInPixels(getContext());
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
