package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

/**
 * Receives the promotion list that PromotionSDK.startAppInfoLoadTask fetched, on the main thread.
 */
public interface LoadAppInfoListener {
    void onAppInfoLoaded(ArrayList<GiftEntity> appInfoList);
}
