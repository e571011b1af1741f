package net.fenvaro.android.xmlparser.dialog;

/**
 * Events of SplashDialog: start pressed, the EU answer, and the splash being done (onDismiss).
 */
public interface OnSplashDialogListener {
    void start();

    void isEu(boolean isEu);

    void onDismiss();
}
