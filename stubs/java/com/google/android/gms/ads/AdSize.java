/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (old 19.x API): banner sizes in dp and their
 * pixel sizes on a screen.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    /**
     * Full screen width; 32, 50 or 90 dp high for screens up to 400 dp, up to 720 dp, or taller.
     */
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The given width; 15% of the screen height in the current orientation, kept within 50 to
     * 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, Math.round(screenHeight * 0.15f))));
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (mWidth == FULL_WIDTH) {
            return metrics.widthPixels;
        }
        return Math.round(mWidth * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = mHeight;
        if (height == AUTO_HEIGHT) {
            float screenHeight = metrics.heightPixels / metrics.density;
            height = screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
        }
        return Math.round(height * metrics.density);
    }
}
