/*
 * Draws a 270° gauge. A grey track starts at 135° (lower left, measured clockwise from three
 * o'clock) and runs to 45° (lower right). A blue arc over it sweeps the share progress/max of
 * those 270°. setMax and setProgress only store the value and invalidate, so onDraw recomputes
 * both arcs from the current view size on every pass.
 */
package com.dormenix.doorscontroller.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度条：灰色底弧上画出 progress / max 所占的蓝色弧段。
 */
public class ArcProgress extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * Stroke width in dp. The constructor turns it into pixels using the display density.
     */
    private static final float STROKE_WIDTH_DP = 12f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress = 0;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps make both arc ends rounded, and they stick out half a stroke past the swept
        // angle.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path, so insetting by half its width keeps the stroke
        // inside the view edges.
        float inset = paint.getStrokeWidth() / 2;
        // The arc fits in the largest centred square. In a 300×200 view, size is 200 and the
        // square is shifted 50 px right.
        float size = Math.min(getWidth(), getHeight());
        arcRect.set(inset, inset, size - inset, size - inset);
        arcRect.offset((getWidth() - size) / 2, (getHeight() - size) / 2);

        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        // max 为 0 时（还没有总数）只画底弧
        if (max > 0 && progress > 0) {
            paint.setColor(Color.parseColor("#1565C0"));
            // Progress above max is capped at a full sweep. With max 100 and progress 25 the sweep
            // is 270*25/100 = 67.5°. Float arithmetic keeps the fraction.
            canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * Math.min(progress, max) / max, false, paint);
        }
    }
}
