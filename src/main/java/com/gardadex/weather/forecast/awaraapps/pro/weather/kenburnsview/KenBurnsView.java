package com.gardadex.weather.forecast.awaraapps.pro.weather.kenburnsview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * An ImageView whose image slowly pans and zooms (the Ken Burns effect). The image always covers
 * the view, as with centre crop; each move goes from the current zoom and position to a random
 * new one over TRANSITION_MS, and the next one starts where it ended. Frames are drawn only while
 * the view is shown, so the motion stops when it is hidden or detached and carries on from the
 * same point when it is drawn again.
 */
public class KenBurnsView extends ImageView {

    private static final long TRANSITION_MS = 10000;
    /**
     * Time between two frames counted at most, so a pause doesn't jump the motion forward.
     */
    private static final long MAX_FRAME_STEP_MS = 100;
    private static final float MAX_ZOOM = 1.25f;

    private final Matrix drawMatrix = new Matrix();
    private final Random random = new Random();
    /**
     * Zoom (1 = just covering the view) and position (0..1 of the spare width and height) at the
     * start and at the end of the current move.
     */
    private float fromZoom = 1f, fromX = 0.5f, fromY = 0.5f;
    private float toZoom, toX, toY;
    private long elapsed;
    private long lastFrameTime = -1;

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        pickTarget();
    }

    private void pickTarget() {
        toZoom = 1f + random.nextFloat() * (MAX_ZOOM - 1f);
        toX = random.nextFloat();
        toY = random.nextFloat();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            long now = SystemClock.uptimeMillis();
            if (lastFrameTime >= 0) {
                elapsed += Math.min(now - lastFrameTime, MAX_FRAME_STEP_MS);
            }
            lastFrameTime = now;
            if (elapsed >= TRANSITION_MS) {
                elapsed = 0;
                fromZoom = toZoom;
                fromX = toX;
                fromY = toY;
                pickTarget();
            }
            float t = (float) elapsed / TRANSITION_MS;
            // Eases in and out.
            t = t * t * (3 - 2 * t);
            float zoom = fromZoom + (toZoom - fromZoom) * t;
            float x = fromX + (toX - fromX) * t;
            float y = fromY + (toY - fromY) * t;

            float imageWidth = drawable.getIntrinsicWidth();
            float imageHeight = drawable.getIntrinsicHeight();
            float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight) * zoom;
            drawMatrix.setScale(scale, scale);
            drawMatrix.postTranslate(-(imageWidth * scale - viewWidth) * x, -(imageHeight * scale - viewHeight) * y);
            setImageMatrix(drawMatrix);
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        lastFrameTime = -1;
    }
}
