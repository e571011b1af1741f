/*
 * Draws a scrolling dB-over-time chart: a grid with 0–120 dB labels on the left, three time labels
 * below it, and a red polyline built from SpectrumModel points whose getWidth is an x pixel and
 * getHeight a y pixel. Callers feed readings through update, which appends a point one step right
 * of the last one. Once the line reaches the right border, update instead shifts every point left
 * by that step, drops the oldest and relabels the time axis from the given second. onDraw
 * recomputes the plot bounds subWidth and addHeight on every frame and update reads them, so
 * points added before the first draw see both as zero. While isEnterApp is set and secCenter still
 * equals centerNumber, the first time the line fills the plot the seconds per half-width are saved
 * to default SharedPreferences; they are read back when sec is 1.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.fenvaro.tools.soundmeter.R;
import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.models.SpectrumModel;
import cn.fenvaro.tools.soundmeter.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class MySpectrumView extends View {
    private Paint mPaint;
    /**
     * Time labels drawn under the left, middle and right of the x axis; update rewrites all three
     * on each call.
     */
    private int secLeft = 0;
    private int secCenter = 6;
    /**
     * Together with isEnterApp, secCenter equal to this value is the condition for learning
     * middleTime; it is also the default when reading middleTime back.
     */
    private static final int centerNumber = 6;
    private int secRight = 12;
    /**
     * Right border x and top offset of the plot area; they are assigned only in onDraw.
     */
    private int subWidth, addHeight;
    private float rectWidth = 3;

    /**
     * Set by reset and cleared by the next onDraw after it paints the background once.
     */
    private boolean isReset = false;
    /**
     * Horizontal pixel step between consecutive points, and also the distance every point moves
     * left when the chart scrolls.
     */
    private float rectWidthAndSpaceWidth = 5;

    /**
     * Curve points in left-to-right order; index 0 is never drawn and is the point dropped on each
     * scroll.
     */
    private List<SpectrumModel> spectrumModels = new ArrayList<>();
    /**
     * Scratch list used only inside update to rebuild spectrumModels without its first point; it
     * is emptied again before update returns.
     */
    private List<SpectrumModel> tempSpectrumModels = new ArrayList<>();
    private MainActivity mainActivity;
    //两根直线之间的有效柱状图数量
    private int middleTime = 6;
    //是否刚进入软件
    private boolean isEnterApp = true;
    private boolean isLight = true;
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public MySpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // At construction getHeight(), addHeight and subWidth are still 0, so this seed sits at
        // (0,0); onDraw skips index 0, so it is never drawn.
        spectrumModels.add(new SpectrumModel(getHeight() / 7 * 6 + addHeight, subWidth / 7));
    }

    public MySpectrumView(Context context) {
        this(context, null);
    }

    /**
     * percentage is the reading as a fraction of the plot height (1 reaches the 120 line, 0 the
     * baseline) and sec is the second used for the axis labels. Unlike shiftRight and
     * removeLastPastWidth this is not synchronized, though all three change spectrumModels.
     */
    public void update(final float percentage, final int sec) {
        if (spectrumModels != null) {
            //如果刚开始进入软件,且横轴是[0 6 12],左后一根柱状图到达右边直线AA
            if (isEnterApp && secCenter == centerNumber) {
                // Example: with subWidth 700 and step 5 this holds once the last x is 695 or more.
                if (spectrumModels.get(spectrumModels.size() - 1).getWidth() + rectWidthAndSpaceWidth >= subWidth) {
                    //右边已经出现柱状图
                    if (subWidth != 0) {
                        //存储新的middle值
                        int middle = sec / 2;
                        // mainActivity is used as the Context here and at the reload below, so
                        // setMainActivity must be called first.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                        editor.putInt("middleTime", middle).apply();
                        middleTime = middle;
                        isEnterApp = false;
                    }
                }
            }
            //如果重新进入程序
            if (sec == 1) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
                // Falls back to centerNumber when nothing has been stored yet.
                middleTime = sharedPreferences.getInt("middleTime", centerNumber);
            }
            // Scroll branch: the plot is full, so every point moves one step left, the first point
            // is dropped and a new one is added one step right of the last, keeping the point
            // count constant.
            if (spectrumModels.get(spectrumModels.size() - 1).getWidth() + rectWidthAndSpaceWidth >= subWidth) {
                for (int i = 0; i < spectrumModels.size(); i++) {
                    float rectWidth = spectrumModels.get(i).getWidth();
                    spectrumModels.get(i).setWidth(rectWidth - rectWidthAndSpaceWidth);
                }
                for (int i = 0; i < spectrumModels.size(); i++) {
                    if (i != 0) {
                        tempSpectrumModels.add(spectrumModels.get(i));
                    }
                }
                // Y is measured down from the top, so (1 - percentage) makes louder readings plot
                // higher; e.g. height 700 with addHeight 20 and percentage 0.5 gives y 320.
                tempSpectrumModels.add(new SpectrumModel(getHeight() / 7 * 6 * (1 - percentage) + addHeight, spectrumModels.get(spectrumModels.size() - 1).getWidth() + rectWidthAndSpaceWidth));
                spectrumModels.clear();
                for (int i = 0; i < tempSpectrumModels.size(); i++) {
                    spectrumModels.add(tempSpectrumModels.get(i));
                }
                tempSpectrumModels.clear();
                // Labels follow the newest second: sec 20 with middleTime 6 gives 8, 14 and 20.
                secRight = sec;
                secCenter = sec - middleTime;
                secLeft = sec - middleTime * 2;
            } else {
                // Fill branch: a last point left of the left border, such as the (0,0) seed, makes
                // the line start one step inside the border instead.
                if (spectrumModels.get(spectrumModels.size() - 1).getWidth() < subWidth / 7) {
                    spectrumModels.add(new SpectrumModel(getHeight() / 7 * 6 * (1 - percentage) + addHeight, subWidth / 7 + rectWidthAndSpaceWidth));
                } else {
                    spectrumModels.add(new SpectrumModel(getHeight() / 7 * 6 * (1 - percentage) + addHeight, spectrumModels.get(spectrumModels.size() - 1).getWidth() + rectWidthAndSpaceWidth));
                }
                // Until the first scroll the axis stays at 0, middleTime and 2*middleTime.
                secRight = middleTime * 2;
                secCenter = middleTime;
                secLeft = 0;
            }
            // Only posts a redraw about 20 ms later, so it can be called from a non-UI thread.
            postInvalidateDelayed(20);
        }
    }

    /**
     * Moves every point one step right without adding or removing any; removeLastPastWidth then
     * drops the last point if it was pushed past the view.
     */
    public synchronized void shiftRight() {

        for (int i = 0; i < spectrumModels.size(); i++) {
            float rectWidth = spectrumModels.get(i).getWidth();
            spectrumModels.get(i).setWidth(rectWidth + rectWidthAndSpaceWidth);
        }

    }

    /**
     * Removes at most one point, the last, and only when its x is at or beyond the view width; the
     * list must not be empty.
     */
    public synchronized void removeLastPastWidth() {
        if (spectrumModels.get(spectrumModels.size() - 1).getWidth() >= getWidth()) {
            spectrumModels.remove(spectrumModels.size() - 1);
        }

    }

    public void setIsLight(boolean isLight) {
        this.isLight = isLight;
        invalidate();
    }

    /**
     * Replaces the curve with one anchor at the baseline on the left border and flags onDraw to
     * fill the background on its next pass, which reads mainActivity.mainBackgroundColor.
     */
    public void reset() {
        isReset = true;
        spectrumModels.clear();
        spectrumModels.add(new SpectrumModel(getHeight() / 7 * 6 + addHeight, subWidth / 7));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: height 700 with top padding 10 gives addHeight 30; width 700 gives subWidth
        // 660, so the plot runs from x 94 to 660.
        addHeight = (int) (getHeight() * 0.2 / 7) + getPaddingTop();
        subWidth = getWidth() - (int) (getWidth() * 0.4 / 7);

        // One-shot background fill after reset, done before the grid so the grid is drawn on top
        // of it.
        if (isReset) {
            Paint paintColor = new Paint();
            paintColor.setColor(Color.parseColor(mainActivity.mainBackgroundColor));
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0 + getPaddingTop(), getRight(), getBottom() + getPaddingTop(), paintColor);
            isReset = false;
        }

        //颜色 818181
        mPaint.setColor(Color.parseColor("#818181"));
        // The plot spans six rows of getHeight()/7 from addHeight down to the baseline and columns
        // from subWidth/7 to subWidth; the border lines use a 2px stroke.
        mPaint.setStrokeWidth(2f);
        //最上面的横线
        canvas.drawLine(subWidth / 7, 0 + addHeight, subWidth, 0 + addHeight, mPaint);
        //0 坐标的横线
        canvas.drawLine(subWidth / 7, getHeight() / 7 * 6 + addHeight, subWidth, getHeight() / 7 * 6 + addHeight, mPaint);
        //最左边的竖线
        canvas.drawLine(subWidth / 7, 0 + addHeight, subWidth / 7, getHeight() / 7 * 6 + addHeight, mPaint);
        //最右边的竖线
        canvas.drawLine(subWidth - 1, 0 + addHeight, subWidth - 1, getHeight() / 7 * 6 + addHeight, mPaint);

        // Inner grid, 1px: five horizontal lines at the row boundaries and five vertical lines at
        // each seventh of subWidth.
        mPaint.setStrokeWidth(1f);
        //颜色 a7a7a7
        mPaint.setColor(Color.parseColor("#a7a7a7"));

        //中间的横线
        canvas.drawLine(subWidth / 7, getHeight() / 7 + addHeight, subWidth, getHeight() / 7 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7, getHeight() / 7 * 2 + addHeight, subWidth, getHeight() / 7 * 2 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7, getHeight() / 7 * 3 + addHeight, subWidth, getHeight() / 7 * 3 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7, getHeight() / 7 * 4 + addHeight, subWidth, getHeight() / 7 * 4 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7, getHeight() / 7 * 5 + addHeight, subWidth, getHeight() / 7 * 5 + addHeight, mPaint);

        canvas.drawLine(subWidth / 7 * 2, 0 + addHeight, subWidth / 7 * 2, getHeight() / 7 * 6 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7 * 3, 0 + addHeight, subWidth / 7 * 3, getHeight() / 7 * 6 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7 * 4, 0 + addHeight, subWidth / 7 * 4, getHeight() / 7 * 6 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7 * 5, 0 + addHeight, subWidth / 7 * 5, getHeight() / 7 * 6 + addHeight, mPaint);
        canvas.drawLine(subWidth / 7 * 6, 0 + addHeight, subWidth / 7 * 6, getHeight() / 7 * 6 + addHeight, mPaint);

        // Label colour follows the flag set by setIsLight.
        if (isLight) {
            mPaint.setColor(Color.parseColor("#6b6b6b"));
        } else {
            mPaint.setColor(Color.parseColor("#d3d3d3"));
        }
        if (mainActivity != null) {
            //设置字体大小为12dp
            mPaint.setTextSize(DeviceUtil.dip2px(mainActivity, 12));
        }

        // Time labels sit at the bottom of the view at about 1, 3.85 and 6.7 sevenths of subWidth.
        canvas.drawText(String.valueOf(secLeft), subWidth / 7, getHeight() / 13 * 13 + getPaddingTop(), mPaint);
        canvas.drawText(String.valueOf(secCenter), (int) (subWidth / 7 * 3.85), getHeight() / 13 * 13 + getPaddingTop(), mPaint);
        canvas.drawText(String.valueOf(secRight), (int) (subWidth / 7 * 6.7), getHeight() / 13 * 13 + getPaddingTop(), mPaint);
        canvas.drawText("(" + getResources().getString(R.string.sec) + ")", (int) (subWidth / 7 * 6.3), (int) (getHeight() / 7 * 5.6) + addHeight, mPaint);

        // dB scale with one label per grid row, 20 dB each, from 0 at the baseline to 120 at the
        // top line, placed at x subWidth/14, left of the plot.
        canvas.drawText("0", subWidth / 14, (int) (getHeight() / 7 * 6.4) + getPaddingTop(), mPaint);
        canvas.drawText("20", subWidth / 14, (int) (getHeight() / 7 * 5.4) + getPaddingTop(), mPaint);
        canvas.drawText("40", subWidth / 14, (int) (getHeight() / 7 * 4.4) + getPaddingTop(), mPaint);
        canvas.drawText("60", subWidth / 14, (int) (getHeight() / 7 * 3.4) + getPaddingTop(), mPaint);
        canvas.drawText("80", subWidth / 14, (int) (getHeight() / 7 * 2.4) + getPaddingTop(), mPaint);
        canvas.drawText("100", subWidth / 14, (int) (getHeight() / 7 * 1.4) + getPaddingTop(), mPaint);
        canvas.drawText("120", subWidth / 14, (int) (getHeight() / 7 * 0.4) + getPaddingTop(), mPaint);
        canvas.drawText("(" + getResources().getString(R.string.db) + ")", (int) (subWidth * 1.2 / 7), (int) (getHeight() / 7 * 0.6) + addHeight, mPaint);

        mPaint.setColor(Color.parseColor("#ff0000"));
        mPaint.setStrokeWidth(2f);


        // Any exception while walking the points is printed and ends curve drawing for this frame;
        // the grid and labels are already drawn.
        try{
            for (int i = 0; i < spectrumModels.size(); i++) {
                if (i == 0) {
                    Log.d("text", "no draw at 0 pos");
                } else if (i == 1) {

                    // The first drawn point gets a horizontal stub from the left border to its own
                    // x at its own y.
                    canvas.drawLine(subWidth / 7, spectrumModels.get(i).getHeight() + getPaddingTop(), spectrumModels.get(i).getWidth(), spectrumModels.get(i).getHeight() + getPaddingTop(), mPaint);
                } else {
                    // Every later point draws one segment from the previous point to itself.
                    canvas.drawLine(spectrumModels.get(i - 1).getWidth(), spectrumModels.get(i - 1).getHeight() + getPaddingTop(), spectrumModels.get(i).getWidth(), spectrumModels.get(i).getHeight() + getPaddingTop(), mPaint);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
