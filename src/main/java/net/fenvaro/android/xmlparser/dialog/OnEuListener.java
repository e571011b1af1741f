package net.fenvaro.android.xmlparser.dialog;

/**
 * Answer of PromotionSDK.isEu, on the main thread.
 */
public interface OnEuListener {
    void isEu(boolean isEu);
}
