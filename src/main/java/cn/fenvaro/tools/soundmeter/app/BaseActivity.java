package cn.fenvaro.tools.soundmeter.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the settings and history screens: gives them the default shared preferences, the same
 * ones MainActivity reads, and a click listener to override.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onClick(View v) {
    }
}
