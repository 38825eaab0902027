package com.tms.android.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Hides the button while content scrolls down and shows it on upward scroll, but only if it was
 * visible when that scroll began or was hidden by this behavior.
 */
public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {
    private boolean mIsVisible;
    private boolean mHiddenByScroll;

    /**
     * CoordinatorLayout creates behaviors named in layout XML through this two-argument
     * constructor, so it must stay.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
            FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Remember whether the FAB was shown when the scroll started, or hidden by an earlier scroll
        mIsVisible = mHiddenByScroll || child.getVisibility() == View.VISIBLE;

        // Accepting vertical scrolls is what makes onNestedScroll get called; other axes fall back
        // to the default behavior.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super
                .onStartNestedScroll(coordinatorLayout, child, directTargetChild, target,
                        nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
            View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);

        // Positive dyConsumed means content moved down. Showing is gated on mIsVisible so a button
        // hidden by other code before the scroll stays hidden.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
            mHiddenByScroll = true;
        } else if (mIsVisible && dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
            mHiddenByScroll = false;
        }
    }
}
