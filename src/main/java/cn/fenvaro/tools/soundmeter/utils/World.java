package cn.fenvaro.tools.soundmeter.utils;

/**
 * The latest uncalibrated reading in dB, shared by the sampling thread and the dial.
 */
public class World {
    public static float dbCount = 0;

    public static void setDbCount(float dbValue) {
        dbCount = dbValue;
    }
}
