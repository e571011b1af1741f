/*
 * Stand-in for the Google Mobile Ads SDK's AdActivity: a full-screen "Test ad" placeholder with a
 * close control, serving interstitials and rewarded videos alike. It reports opened when created
 * and closed when it finishes (close or back).
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {

    private AdNetwork.ShowEvents mEvents;
    private boolean mIsClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mEvents = AdNetwork.sPendingEvents;
        AdNetwork.sPendingEvents = null;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF37474F);
        TextView text = new TextView(this);
        text.setText("Test ad");
        text.setTextColor(Color.WHITE);
        text.setTextSize(32);
        root.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        if (mEvents != null) {
            mEvents.onOpened();
        }
    }

    /**
     * Back closes the ad, also when it is its task's root.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (mEvents != null && !mIsClosed) {
            mIsClosed = true;
            mEvents.onClosed();
        }
    }
}
