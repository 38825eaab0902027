package com.tms.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tms.android.lib.Util;

/**
 * Signature pad. Collects all strokes into one Path and invalidates only the area a touch event
 * changed. save draws a view, normally the container holding the pad, into a bitmap the size of
 * the container, which getBitmap then returns.
 */
public class Signature extends View
{
    private static final float STROKE_WIDTH = 5f;
    /**
     * The dirty rectangle tracks stroke centres, so it is widened by half the stroke width to
     * repaint the stroke edges.
     */
    private static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;
    private Paint mPaint = new Paint();
    private Path mPath = new Path();

    private float mLastTouchX;
    private float mLastTouchY;
    private final RectF mRectF = new RectF();

    /**
     * The container the pad is added to; the saved bitmap takes its size.
     */
    private final ViewGroup mSignLayout;
    /**
     * The screen's layout, where a failed save is reported.
     */
    private final View mLayout;
    private Bitmap mBitmap;
    private boolean mHasDrawing = false;

    public Signature(Context context, AttributeSet attrs, ViewGroup signLayout, View layout)
    {
        super(context, attrs);
        mSignLayout = signLayout;
        mLayout = layout;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * Draws the given view into a new bitmap sized from the sign layout. Any exception is logged
     * and shown on the layout, and the bitmap stays as it was.
     */
    public void save(View view)
    {
        Log.v(Util.getTag(), "Width: " + view.getWidth());
        Log.v(Util.getTag(), "Height: " + view.getHeight());
        try
        {
            Bitmap bitmap = Bitmap.createBitmap(mSignLayout.getWidth(), mSignLayout.getHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            mBitmap = bitmap;
        }
        catch (Exception e)
        {
            Log.e(Util.getTag(), "Unable to save signature", e);
            Util.showDismissSnackBar(mLayout, "Unable to save signature.");
        }
    }

    /**
     * The bitmap made by the last save, or null before any.
     */
    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * True once a stroke has been drawn since the pad was created or last cleared.
     */
    public boolean hasDrawing()
    {
        return mHasDrawing;
    }

    /**
     * Only the strokes are reset; a saved bitmap is kept.
     */
    public void clear()
    {
        mPath.reset();
        mHasDrawing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float eventX = event.getX();
        float eventY = event.getY();

        switch (event.getAction())
        {
            // DOWN starts a new subpath. Returning true is what delivers the MOVE and UP
            // events that follow.
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(eventX, eventY);
                mLastTouchX = eventX;
                mLastTouchY = eventY;
                return true;

            // MOVE deliberately falls through to UP: both extend the current stroke.
            case MotionEvent.ACTION_MOVE:

            case MotionEvent.ACTION_UP:

                // The dirty area starts as the box from the previous point to this one and
                // then grows to cover the batched historical points.
                resetDirtyRect(eventX, eventY);
                int historySize = event.getHistorySize();
                for (int i = 0; i < historySize; i++)
                {
                    float historicalX = event.getHistoricalX(i);
                    float historicalY = event.getHistoricalY(i);
                    expandDirtyRect(historicalX, historicalY);
                    mPath.lineTo(historicalX, historicalY);
                }
                mPath.lineTo(eventX, eventY);
                mHasDrawing = true;
                break;

            default:
                return false;
        }

        invalidate((int) (mRectF.left - HALF_STROKE_WIDTH),
                (int) (mRectF.top - HALF_STROKE_WIDTH),
                (int) (mRectF.right + HALF_STROKE_WIDTH),
                (int) (mRectF.bottom + HALF_STROKE_WIDTH));

        // Kept so the next event's dirty rectangle starts from this point.
        mLastTouchX = eventX;
        mLastTouchY = eventY;

        return true;
    }

    /**
     * The rectangle is never inverted, since left <= right and top <= bottom. A point cannot
     * fall outside both sides of one axis, so else-if is enough.
     */
    private void expandDirtyRect(float historicalX, float historicalY)
    {
        if (historicalX < mRectF.left)
        {
            mRectF.left = historicalX;
        }
        else if (historicalX > mRectF.right)
        {
            mRectF.right = historicalX;
        }

        if (historicalY < mRectF.top)
        {
            mRectF.top = historicalY;
        }
        else if (historicalY > mRectF.bottom)
        {
            mRectF.bottom = historicalY;
        }
    }

    private void resetDirtyRect(float eventX, float eventY)
    {
        mRectF.left = Math.min(mLastTouchX, eventX);
        mRectF.right = Math.max(mLastTouchX, eventX);
        mRectF.top = Math.min(mLastTouchY, eventY);
        mRectF.bottom = Math.max(mLastTouchY, eventY);
    }
}
