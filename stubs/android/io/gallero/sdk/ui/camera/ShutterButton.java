/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.ui.camera.ShutterButton (the SDK is not
 * served): the round shutter button, used from layouts. In auto mode its outer ring has the auto
 * colour; in manual mode it is plain white.
 */
package io.gallero.sdk.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShutterButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int autoOuterColor = Color.WHITE;
    private boolean auto;

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setShutterButtonAutoOuterColor(int color) {
        autoOuterColor = color;
        invalidate();
    }

    public void showAutoButton() {
        auto = true;
        invalidate();
    }

    public void showManualButton() {
        auto = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(auto ? autoOuterColor : Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.8f, paint);
    }
}
