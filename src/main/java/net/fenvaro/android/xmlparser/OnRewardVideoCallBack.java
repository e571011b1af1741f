package net.fenvaro.android.xmlparser;

/**
 * Told when the rewarded video has been watched and ads are removed.
 */
public interface OnRewardVideoCallBack {
    void onSuccessRemoveVideo();
}
