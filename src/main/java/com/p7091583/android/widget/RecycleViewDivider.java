/*
 * Reserves room after each list child and paints a drawable into it, one band per visible child.
 * getItemOffsets and onDraw both size the band with getSize, so the gap left and the strip drawn
 * always match.
 */
package com.p7091583.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable between rows: under each row for HORIZONTAL, beside each column for
 * VERTICAL.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private int mOrientation;

    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        mOrientation = orientation;
        mDivider = ContextCompat.getDrawable(context, drawableId);
    }

    private int getSize() {
        // HORIZONTAL means a band below each row, so its thickness is the drawable's height;
        // otherwise the strip sits to the right and uses the drawable's width.
        return mOrientation == LinearLayoutManager.HORIZONTAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, getSize());
        } else {
            outRect.set(0, 0, getSize(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // Starts below the child's bottom margin: bottom 100, margin 8 and size 2 give a
                // band from 108 to 110, spanning the width inside the list's padding.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + getSize());
            } else {
                int left = child.getRight() + params.rightMargin;
                // The vertical strip spans the list's height inside its top and bottom padding.
                mDivider.setBounds(left, parent.getPaddingTop(), left + getSize(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
