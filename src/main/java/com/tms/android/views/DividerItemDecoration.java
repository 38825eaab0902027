package com.tms.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.lib.Util;

/**
 * Draws the theme's list divider between the rows of a RecyclerView. The orientation is that of
 * the list: LinearLayoutManager.VERTICAL (1) puts a horizontal line under each row but the last,
 * HORIZONTAL (0) a vertical line after each column but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    private final Drawable mDivider;
    private final int mOrientation;
    private final Rect mBounds = new Rect();

    public DividerItemDecoration(Context context, int orientation)
    {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();

        // Without a listDivider in the theme nothing is drawn and no space is taken.
        if (mDivider == null)
            Log.w(Util.getTag(), "DividerItemDecoration: the theme has no android:listDivider");

        mOrientation = orientation;
    }

    /**
     * True for every child except the one bound to the adapter's last position.
     */
    private boolean hasDividerAfter(View child, RecyclerView parent)
    {
        final int position = parent.getChildAdapterPosition(child);
        final RecyclerView.Adapter adapter = parent.getAdapter();

        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        if (mDivider == null || parent.getLayoutManager() == null)
            return;

        if (mOrientation == LinearLayoutManager.VERTICAL)
            drawBelowRows(canvas, parent);
        else
            drawAfterColumns(canvas, parent);
    }

    private void drawBelowRows(Canvas canvas, RecyclerView parent)
    {
        canvas.save();

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View child = parent.getChildAt(i);

            if (!hasDividerAfter(child, parent))
                continue;

            // The decorated bounds include the space reserved in getItemOffsets, so the line sits
            // in that space whatever the row's translation.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }

        canvas.restore();
    }

    private void drawAfterColumns(Canvas canvas, RecyclerView parent)
    {
        canvas.save();

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View child = parent.getChildAt(i);

            if (!hasDividerAfter(child, parent))
                continue;

            parent.getDecoratedBoundsWithMargins(child, mBounds);
            final int right = mBounds.right + Math.round(child.getTranslationX());
            final int left = right - mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (mDivider == null || !hasDividerAfter(view, parent))
        {
            outRect.set(0, 0, 0, 0);
            return;
        }

        if (mOrientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        else
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
    }
}
