package cn.fenvaro.tools.soundmeter.utils;

import android.os.SystemClock;

public class ButtonUtils {
    private static final long INTERVAL = 500;
    // Time of the last accepted click; starts far enough back that a first click is never fast
    private static long lastClickTime = -INTERVAL;

    /**
     * True when this click comes within 500 ms of the last accepted one; such a click is not
     * accepted, so the time keeps counting from the one before.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
