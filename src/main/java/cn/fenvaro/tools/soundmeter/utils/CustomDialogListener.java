package cn.fenvaro.tools.soundmeter.utils;

import android.view.View;

/**
 * CustomDialog's buttons: the button tapped (positiveButton or negativeButton).
 */
public interface CustomDialogListener {
    void OnClick(View view);
}
