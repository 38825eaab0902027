package com.tms.android.imaging;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that fits its image to the view and lets the user zoom with two fingers (up to
 * MAX_SCALE times the fitted size) and drag the zoomed image. The image never shrinks below the
 * fitted size, and dragging stops at the image's edges.
 */
public class ZoomableImageView extends AppCompatImageView
{
    private static final float MAX_SCALE = 5f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted image: 1 is fitted.
     */
    private float mScale = 1f;
    private float mLastTouchX;
    private float mLastTouchY;
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public ZoomableImageView(Context context)
    {
        this(context, null);
    }

    public ZoomableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * A new image starts fitted and centred.
     */
    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit inside the view, keeping its aspect ratio, and centres it. Nothing
     * happens until the view has a size and an image.
     */
    private void fitImage()
    {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // mMatrix is null while the super constructor sets an image from the layout.
        if (mMatrix == null || drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
            return;

        RectF imageRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        mMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (getDrawable() == null)
            return super.onTouchEvent(event);

        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
            {
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0)
                    break;

                float x = event.getX(index);
                float y = event.getY(index);
                // Only a zoomed image moves; dragging is ignored while a pinch is in progress.
                if (!mScaleDetector.isInProgress() && mScale > 1f)
                {
                    mMatrix.postTranslate(x - mLastTouchX, y - mLastTouchY);
                    keepImageInView();
                    setImageMatrix(mMatrix);
                }
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            {
                // When the tracked finger lifts, the drag continues with another finger.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == mActivePointerId)
                {
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newIndex);
                    mLastTouchX = event.getX(newIndex);
                    mLastTouchY = event.getY(newIndex);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                performClick();
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return true;
    }

    @Override
    public boolean performClick()
    {
        return super.performClick();
    }

    /**
     * Moves the image back so that it covers the view where it is larger than the view, and is
     * centred where it is smaller.
     */
    private void keepImageInView()
    {
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);

        float viewLeft = 0;
        float viewTop = 0;
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        float dx = 0;
        float dy = 0;

        if (rect.width() <= viewWidth)
            dx = viewLeft + (viewWidth - rect.width()) / 2 - rect.left;
        else if (rect.left > viewLeft)
            dx = viewLeft - rect.left;
        else if (rect.right < viewLeft + viewWidth)
            dx = viewLeft + viewWidth - rect.right;

        if (rect.height() <= viewHeight)
            dy = viewTop + (viewHeight - rect.height()) / 2 - rect.top;
        else if (rect.top > viewTop)
            dy = viewTop - rect.top;
        else if (rect.bottom < viewTop + viewHeight)
            dy = viewTop + viewHeight - rect.bottom;

        mMatrix.postTranslate(dx, dy);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // The factor is clamped so the total zoom stays between fitted and MAX_SCALE.
            float newScale = Math.max(1f, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
            float factor = newScale / mScale;
            mScale = newScale;

            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepImageInView();
            setImageMatrix(mMatrix);
            return true;
        }
    }
}
