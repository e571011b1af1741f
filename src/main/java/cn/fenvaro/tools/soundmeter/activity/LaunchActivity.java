/*
 * Answers the hooks of the shared launch activity base class: the storage and camera permissions
 * to request, MainActivity as the activity to open, the debug flag from BuildConfig, an ad
 * interval of 4, and true for entering without ads.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.Manifest;

import cn.fenvaro.tools.soundmeter.BuildConfig;

import net.fenvaro.android.xmlparser.activity.AbstractLaunchActivity;

public class LaunchActivity extends AbstractLaunchActivity {
    private String[] PERMISSIONS_CAMERA_AND_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void initParams() {
        mAdShowInterval = 4;
    }

    @Override
    protected String[] getPermissions() {
        return PERMISSIONS_CAMERA_AND_STORAGE;
    }

    @Override
    protected Class getActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    @Override
    protected boolean isEnterWithoutAds() {
        return true;
    }
}
