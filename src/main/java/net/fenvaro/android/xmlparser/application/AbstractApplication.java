package net.fenvaro.android.xmlparser.application;

import android.app.Application;

/**
 * Base application of the library's callers. The ad code asks it for ad unit ids by key (see
 * AdType).
 */
public abstract class AbstractApplication extends Application {

    /**
     * No ad unit ids are kept in this build: a key stands for itself, as text.
     */
    public static String get(int key) {
        return String.valueOf(key);
    }
}
