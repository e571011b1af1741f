/*
 * Stand-in for the Google Mobile Ads SDK's NativeContentAdView (old 19.x API): a FrameLayout that
 * holds a native content ad's layout and knows which of its views shows which asset.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeContentAdView extends FrameLayout {

    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mAdvertiserView;

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setHeadlineView(View headlineView) {
        mHeadlineView = headlineView;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setBodyView(View bodyView) {
        mBodyView = bodyView;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        mCallToActionView = callToActionView;
    }

    public View getAdvertiserView() {
        return mAdvertiserView;
    }

    public void setAdvertiserView(View advertiserView) {
        mAdvertiserView = advertiserView;
    }
}
