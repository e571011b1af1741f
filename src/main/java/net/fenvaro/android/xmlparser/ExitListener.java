package net.fenvaro.android.xmlparser;

/**
 * Implemented by an activity that leaves through PromotionSDK.exitWithRate; called on exit when no
 * exit ad was shown.
 */
public interface ExitListener {
    void ExitListener();
}
