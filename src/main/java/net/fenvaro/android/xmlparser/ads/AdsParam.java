/*
 * Holds the styling for an ad view: colors and sizes for the title, content, action and seller
 * texts, drawables for the action text and the whole ad, and a content height. Values are gathered
 * on the nested Builder through chained setters and copied into a new AdsParam by build(). The
 * outer class has only getters, so a built instance is not changed afterward. Any value not set on
 * the builder stays at the Java default of 0 or null.
 */
package net.fenvaro.android.xmlparser.ads;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

public class AdsParam {
    @ColorInt
    private int mTitleTextColor;
    private int mTitleTextSize;
    @ColorInt
    private int mContentTextColor;
    private int mContentTextSize;
    @ColorInt
    private int mActionTextColor;
    private int mActionTextSize;
    private Drawable mActionTextBackground;
    @ColorInt
    private int mSellerTextColor;
    private int mSellerTextSize;
    private Drawable mAdsBackground;
    private int mContentHeight;

    /**
     * Private so that instances come only from Builder.build(). Each builder field is copied once
     * here, so later setter calls on the same builder do not change this instance but do affect
     * the next build().
     */
    private AdsParam(Builder builder){
        mTitleTextColor = builder.mTitleTextColor;
        mTitleTextSize = builder.mTitleTextSize;
        mContentTextColor = builder.mContentTextColor;
        mContentTextSize = builder.mContentTextSize;
        mActionTextColor = builder.mActionTextColor;
        mActionTextSize = builder.mActionTextSize;
        mActionTextBackground = builder.mActionTextBackground;
        mSellerTextColor = builder.mSellerTextColor;
        mSellerTextSize = builder.mSellerTextSize;
        mAdsBackground = builder.mAdsBackground;
        // The builder keeps this value in mHeight, which setContentHeight fills.
        mContentHeight = builder.mHeight;
    }

    public int getTitleTextColor() {
        return mTitleTextColor;
    }

    public int getTitleTextSize() {
        return mTitleTextSize;
    }

    public int getContentTextColor() {
        return mContentTextColor;
    }

    /**
     * Returns the size given to setContentTextSize.
     */
    public int getContentTextSzie() {
        return mContentTextSize;
    }

    public int getActionTextColor() {
        return mActionTextColor;
    }

    public int getActionTextSize() {
        return mActionTextSize;
    }

    public int getSellerTextColor() {
        return mSellerTextColor;
    }

    public int getSellerTextSize() {
        return mSellerTextSize;
    }

    public Drawable getAdsBackground() {
        return mAdsBackground;
    }

    public Drawable getActionTextBackground() {
        return mActionTextBackground;
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    /**
     * Each setter stores one value and returns this so calls can be chained. Setters can be called
     * in any order, and a repeated call keeps the last value.
     */
    public static class Builder {
        private int mTitleTextColor;
        private int mTitleTextSize;
        private int mContentTextColor;
        private int mContentTextSize;
        private int mActionTextColor;
        private int mActionTextSize;
        private Drawable mActionTextBackground;
        private int mSellerTextColor;
        private int mSellerTextSize;
        private Drawable mAdsBackground;
        private int mHeight;

        public Builder setTitleTextColor(@ColorInt int titleTextColor) {
            mTitleTextColor = titleTextColor;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            mTitleTextSize = titleTextSize;
            return this;
        }

        public Builder setContentTextColor(@ColorInt int contentTextColor) {
            mContentTextColor = contentTextColor;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            mContentTextSize = contentTextSize;
            return this;
        }

        public Builder setActionTextColor(@ColorInt int actionTextColor) {
            mActionTextColor = actionTextColor;
            return this;
        }

        public Builder setActionTextSize(int actionTextSize) {
            mActionTextSize = actionTextSize;
            return this;
        }

        public Builder setActionTextBackground(Drawable actionTextBackground) {
            this.mActionTextBackground = actionTextBackground;
            return this;
        }

        public Builder setSellerTextColor(@ColorInt int sellerTextColor) {
            mSellerTextColor = sellerTextColor;
            return this;
        }

        public Builder setSellerTextSize(int sellerTextSize) {
            mSellerTextSize = sellerTextSize;
            return this;
        }

        public Builder setAdsBackground(Drawable adsBackground) {
            mAdsBackground = adsBackground;
            return this;
        }

        public Builder setContentHeight(int contentHeight) {
            mHeight = contentHeight;
            return this;
        }

        /**
         * Can be called more than once; each call makes a separate AdsParam from the builder's
         * current values, sharing the same Drawable references.
         */
        public AdsParam build() {
            return new AdsParam(this);
        }
    }
}
