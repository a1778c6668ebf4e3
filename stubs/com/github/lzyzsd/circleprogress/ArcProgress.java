/*
 * Stand-in for the circleprogress library's ArcProgress, which no registry here serves: a View that
 * draws an open arc filled for progress/max, with the bottom text under it. Only the setters that
 * SpeedTestActivity calls are here.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int finishedStrokeColor = Color.BLUE;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private String bottomText = "";
    private int max = 100;
    private int progress = 0;

    /**
     * The library reads colours, max, progress and texts from XML attributes; this stub ignores
     * them, so only the setters take effect.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    public void setBottomText(String text) {
        bottomText = text;
        invalidate();
    }

    public void setBottomTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 16f;
        arcPaint.setStrokeWidth(stroke);
        RectF box = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float start = 270 - ARC_ANGLE / 2;
        float done = ARC_ANGLE * progress / max;
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(box, start + done, ARC_ANGLE - done, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        if (done > 0) canvas.drawArc(box, start, done, false, arcPaint);
        canvas.drawText(bottomText, getWidth() / 2f, getHeight() - stroke, textPaint);
    }
}
