/*
 * Stand-in for the document-scanning SDK's io.gallero.sdk.ui.PolygonView (the SDK is not served):
 * the overlay, used from layouts, that draws the document outline of the latest successful frame
 * result (corner points as fractions of the frame's width and height).
 */
package io.gallero.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import io.gallero.sdk.SdkLicenseError;
import io.gallero.sdk.camera.FrameHandlerResult;
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler;

import java.util.List;

public class PolygonView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List<PointF> polygon;

    private final ContourDetectorFrameHandler.ResultHandler contourDetectorResultHandler =
            new ContourDetectorFrameHandler.ResultHandler() {
                @Override
                public boolean handle(FrameHandlerResult<ContourDetectorFrameHandler.DetectedFrame, SdkLicenseError> result) {
                    if (result instanceof FrameHandlerResult.Success) {
                        polygon = ((FrameHandlerResult.Success<ContourDetectorFrameHandler.DetectedFrame, SdkLicenseError>) result).value.getPolygon();
                        postInvalidate();
                    }
                    return false;
                }
            };

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
    }

    public ContourDetectorFrameHandler.ResultHandler getContourDetectorResultHandler() {
        return contourDetectorResultHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<PointF> points = polygon;
        if (points == null || points.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).x * getWidth();
            float y = points.get(i).y * getHeight();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
