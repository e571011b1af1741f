/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (old 19.x API): carries the test devices.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = builder.mTestDevices;
    }

    /**
     * Whether the request comes from a test device, whose ads are marked as test ads.
     */
    boolean isTest() {
        return !mTestDevices.isEmpty();
    }

    public static class Builder {
        private final List<String> mTestDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
