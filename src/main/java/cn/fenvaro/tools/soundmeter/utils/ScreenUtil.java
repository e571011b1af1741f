/*
 * Returns the display's density factor from the context's resources, for example 3.0 where one dp
 * spans three pixels.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * Display density, pixels per dp.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
