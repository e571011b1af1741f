/*
 * Asks through ContextCompat whether the app already holds the microphone permission; it never
 * requests the permission.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class CheckAudioPermission {

    /**
     * Whether RECORD_AUDIO is granted.
     */
    public static boolean isHasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
