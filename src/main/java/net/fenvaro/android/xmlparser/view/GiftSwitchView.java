/*
 * Cycles an image view through the promoted apps' icons on the main thread. start stores the list
 * and posts mSwitchRunnable, which shows the next entry's icon and reposts itself every
 * SWITCH_INTERVAL ms until stop removes it. A click opens GiftActivity.
 */
package net.fenvaro.android.xmlparser.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

import net.fenvaro.android.xmlparser.AsyncImageLoader;
import net.fenvaro.android.xmlparser.GiftActivity;
import net.fenvaro.android.xmlparser.GiftEntity;
import net.fenvaro.android.xmlparser.PromotionSDK;

/**
 * Toolbar gift icon: shows the promoted apps' icons one after another; a tap opens the recommend
 * screen.
 */
public class GiftSwitchView extends AppCompatImageView {

    /**
     * Milliseconds between icon switches.
     */
    private static final long SWITCH_INTERVAL = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<GiftEntity> mGiftEntities;
    private int mIndex;

    private final Runnable mSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // The list must be non-empty. With three entries, ticks 0, 1, 2, 3 show entries 0, 1,
            // 2, 0.
            GiftEntity giftEntity = mGiftEntities.get(mIndex % mGiftEntities.size());
            mIndex++;
            // Loading is asynchronous, and the next switch is scheduled without waiting for it; a
            // null bitmap keeps the previous icon.
            AsyncImageLoader.loadImage(giftEntity.getIcon_imagePath(), PromotionSDK.DOWNLOAD_ICON_PATH + giftEntity.getPackagename(), new AsyncImageLoader.Callback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                }
            });
            mHandler.postDelayed(this, SWITCH_INTERVAL);
        }
    };

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), GiftActivity.class));
            }
        });
    }

    /**
     * Starts cycling through the apps' icons, from the first one, replacing any earlier cycle.
     */
    public void start(List<GiftEntity> giftEntities) {
        // Removing the pending runnable first keeps a second start from running two cycles at
        // once.
        stop();
        mGiftEntities = giftEntities;
        mIndex = 0;
        mHandler.post(mSwitchRunnable);
    }

    public void stop() {
        // Only this call ends the cycle, since the runnable otherwise reposts itself indefinitely.
        mHandler.removeCallbacks(mSwitchRunnable);
    }
}
