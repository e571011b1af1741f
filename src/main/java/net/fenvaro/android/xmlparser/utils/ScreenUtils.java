package net.fenvaro.android.xmlparser.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class ScreenUtils {

    /**
     * Whether the screen has a display cutout (notch). API 29+ asks the display; API 28 the decor
     * view's insets, which exist once the view is attached; older versions have no cutout API.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}
