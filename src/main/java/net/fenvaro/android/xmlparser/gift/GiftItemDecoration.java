/*
 * Adds a fixed gap under every row and paints a colored bar in the gaps between the rows currently
 * on screen. Each bar spans the RecyclerView's width inside its left and right padding.
 */
package net.fenvaro.android.xmlparser.gift;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 增加分割线的RecyclerView ItemDecoration
 */
public class GiftItemDecoration extends RecyclerView.ItemDecoration {
    private int mDividerHeight;
    private Paint mPaint;

    public GiftItemDecoration(int dividerHeight, @ColorInt int dividerColor) {
        mDividerHeight = dividerHeight;
        mPaint = new Paint();
        mPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Every item, the last one included, reserves mDividerHeight pixels below it, and the bar
        // is drawn in that space.
        outRect.bottom = mDividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        // Stops one short, so the last attached child gets its gap but no bar; with 4 children
        // attached, 3 bars are drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            // For a child whose bottom is at 100 and a divider height of 2, the bar covers y 100
            // to 102.
            c.drawRect(left,
                    child.getBottom(),
                    right,
                    child.getBottom() + mDividerHeight,
                    mPaint);
        }
    }
}
