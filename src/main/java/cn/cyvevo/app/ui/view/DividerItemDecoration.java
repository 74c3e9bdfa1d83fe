/*
 * Reserves a band below each list row whose adapter position is at or past the from-index, and
 * paints that band across the list's padded width. getItemOffsets and onDraw both decide through
 * hasDivider, so the painted band matches the reserved gap.
 */
package cn.cyvevo.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.cyvevo.app.R;

/**
 * A gap of a fixed pixel height below each row of a vertical list, filled with the divider colour.
 * Rows before the from-index get none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHeight;
    private final Paint mPaint = new Paint();
    /**
     * Defaults to 0, so every row gets a divider until setFromIndex raises it; for example, 1
     * skips the first row.
     */
    private int mFromIndex;

    /**
     * A one-pixel divider.
     */
    public DividerItemDecoration(Context context) {
        this(context, 1);
    }

    public DividerItemDecoration(Context context, int dividerHeightPx) {
        mHeight = dividerHeightPx;
        mPaint.setColor(context.getResources().getColor(R.color.gray_eeeeee));
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public DividerItemDecoration setFromIndex(int firstPosition) {
        mFromIndex = firstPosition;
        return this;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // getChildAdapterPosition gives NO_POSITION (-1) for a view that is being removed, so such
        // a view falls below any from-index of 0 or more and gets no band.
        return parent.getChildAdapterPosition(view) >= mFromIndex;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With a height of zero or less no gap is reserved, so nothing is painted.
        if (mHeight <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The band starts under the child's bottom margin, where the reserved offset
                // begins, and is mHeight tall.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mHeight, mPaint);
            }
        }
    }
}
