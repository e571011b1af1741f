/*
 * Stand-in for the Google Mobile Ads SDK (old 19.x API): the ad network behind it. Loads are
 * answered on the main looper; a unit id listed in the system property "ads.nofill"
 * (comma-separated) gets no fill, every other one is filled. Shown ads are the AdActivity
 * placeholder.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class AdNetwork {

    public interface LoadAnswer {
        void onLoaded();

        void onFailed(int errorCode);
    }

    public interface ShowEvents {
        void onOpened();

        void onClosed();
    }

    // Handed to the next AdActivity that opens.
    static ShowEvents sPendingEvents;

    public static void load(final String adUnitId, final LoadAnswer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isNoFill(adUnitId)) {
                    answer.onFailed(AdRequest.ERROR_CODE_NO_FILL);
                } else {
                    answer.onLoaded();
                }
            }
        });
    }

    /**
     * Opens the full-screen placeholder; events tell when it opened and when it was closed.
     */
    public static void show(Context context, ShowEvents events) {
        sPendingEvents = events;
        Intent intent = new Intent(context, AdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isNoFill(String adUnitId) {
        for (String id : System.getProperty("ads.nofill", "").split(",")) {
            if (id.trim().equals(adUnitId)) {
                return true;
            }
        }
        return false;
    }
}
