/*
 * Draws a gauge needle: a bitmap scaled to the view size on the first draw after each image
 * change, then rotated about the view centre by an angle that maps a 0–120 dB reading linearly.
 * The reading comes from mainActivity.currentValue when an activity is set and from World.dbCount
 * otherwise, and setZero forces a single frame at 0.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.utils.ScreenUtil;
import cn.fenvaro.tools.soundmeter.utils.World;

/**
 * 指示盘View
 */
public class SoundDiscView extends ImageView {
    /**
     * Delay before the redraw that refresh posts.
     */
    static final long ANIMATION_INTERVAL = 20;
    MainActivity mainActivity;

    private float scaleWidth, scaleHeight;
    private int newWidth, newHeight;

    private Matrix mMatrix = new Matrix();
    private Paint paint = new Paint();
    private int resId = R.mipmap.second_hand;

    private Bitmap indicatorBitmap;

    public SoundDiscView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SoundDiscView(Context context) {
        super(context);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Runs lazily from onDraw, so getWidth and getHeight already hold the laid-out size; the
     * bitmap is stretched to that size on both axes and the decoded source is then recycled.
     */
    private void init() {
        Bitmap bmTemp = BitmapFactory.decodeResource(getResources(), resId);
        int width = bmTemp.getWidth();
        int height = bmTemp.getHeight();

        newWidth = getWidth();
        newHeight = getHeight();

        scaleWidth = ((float) newWidth) / width;
        scaleHeight = ((float) newHeight) / height;

        // postScale multiplies into the existing matrix, which is why setImageResource resets it
        // before the next init.
        mMatrix.postScale(scaleWidth, scaleHeight);

        indicatorBitmap = Bitmap.createBitmap(bmTemp, 0, 0, width, height, mMatrix, true);

        bmTemp.recycle();

        paint = new Paint();
        paint.setTextSize(ScreenUtil.getDensity(getContext()) * 40);
        //抗锯齿
        paint.setAntiAlias(true);
        //该变量制定了绘制字符串时的对齐方式。
        // Align.RIGHT 使用时：字符串的最后一个字符位于x坐标的左侧
        // Align.CENTER 使用时：字符串的中心位于x+规定坐标
        // Align.LEFT 使用时：字符串的第一个字符位于x坐标的左侧
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    /**
     * Only records the resource id and discards the scaled bitmap so the next onDraw rebuilds it;
     * super is not called, so ImageView itself never shows this image.
     */
    @Override
    public void setImageResource(int resId) {
        this.resId = resId;

        if (indicatorBitmap != null) {
            indicatorBitmap.recycle();
        }
        indicatorBitmap = null;
        mMatrix.reset();
    }
    //重绘View
    public void refresh() {
        postInvalidateDelayed(ANIMATION_INTERVAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * One-shot flag set by setZero; onDraw clears it after a single frame.
     */
    private boolean isBackZero = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorBitmap == null) {
            init();
        }
        if (mainActivity != null){
            if (isBackZero){
                // setRotate replaces the scale held in mMatrix; the bitmap is already scaled, so
                // only the rotation is needed here.
                mMatrix.setRotate(getAngle(0), getWidth() / 2, getHeight() / 2);
            } else {
                mMatrix.setRotate(getAngle(mainActivity.currentValue), getWidth() / 2, getHeight() / 2);
            }
        } else {
            mMatrix.setRotate(getAngle(World.dbCount), getWidth() / 2, getHeight() / 2);
        }
        isBackZero = false;
        canvas.drawBitmap(indicatorBitmap, mMatrix, paint);
    }

    // 根据音量判断角度
    private float getAngle(float currentVoice) {
        // Example: 0 dB gives 218.64°, 60 dB gives 338.5° and 120 dB gives 458.36°, a sweep of
        // 239.72°.
        return (float) (60.14 + (currentVoice / 120f) * 239.72 + 158.5);
    }

    /**
     * Does nothing without an activity, because onDraw only checks isBackZero when mainActivity is
     * set.
     */
    public void setZero(){
        if (mainActivity != null){
            isBackZero = true;
            invalidate();
        }
    }
}
