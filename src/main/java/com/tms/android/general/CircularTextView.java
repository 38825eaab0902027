/*
 * Text view that paints a filled circle with a border ring behind its text. Each draw takes the
 * larger of width and height as the diameter, anchors the circle at the top-left corner and asks
 * the view to become square. The setters change the stroke width and colors used on the next draw.
 */
package com.tms.android.general;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {

    /**
     * Ring thickness in pixels. setStrokeWidth converts from dp using the display density, e.g. 2
     * dp at density 3.0 gives 6 px.
     */
    private float strokeWidth = 3.0f;
    int strokeColor = Color.BLACK;
    int solidColor = Color.RED;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint circleBackground = new Paint();
        circleBackground.setColor(solidColor);
        circleBackground.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint circleBorder = new Paint();
        circleBorder.setColor(strokeColor);
        circleBorder.setFlags(Paint.ANTI_ALIAS_FLAG);

        int height = this.getHeight();
        int width = this.getWidth();

        // E.g. a 40x100 view gives diameter 100 and radius 50, and the view is then sized to
        // 100x100.
        int diameter = height > width ? height : width;
        int radius = diameter / 2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        // The border circle is drawn at full radius and the fill is drawn over it with the radius
        // reduced by strokeWidth, so only a ring of border shows. Both are drawn before
        // super.draw, so the text sits on top.
        canvas.drawCircle(radius, radius, radius, circleBorder);
        canvas.drawCircle(radius, radius, radius - strokeWidth, circleBackground);

        super.draw(canvas);
    }

    public void setStrokeWidth(int dp){
        float scale = getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp*scale;
    }

    /**
     * Takes strings such as '#RRGGBB' or a color name; an unparseable string makes
     * Color.parseColor throw IllegalArgumentException.
     */
    public void setStrokeColor(String color){
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color){
        solidColor = Color.parseColor(color);
    }
}
