package cn.fenvaro.tools.soundmeter.utils;

import android.view.View;

/**
 * A history row's share button: the view tapped and the row's audio file path.
 */
public interface ShareListener {
    void OnClick(View view, String path);
}
