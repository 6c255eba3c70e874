/*
 * Draws a ring as two stroked arcs: a grey remainder and a coloured part whose sweep is
 * shownProgress / max × 360 degrees. setProgress clamps the value and shows it at once.
 * startAnimatingArc runs shownProgress from 0 up to the stored progress over one second and
 * redraws on each frame. Starting an animation cancels any that is still running.
 */
package com.melretia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc, starting at the top and going clockwise, shows progress out of max.
 */
public class DonutProgress extends View {

    private static final int FINISHED_COLOR = 0xFFE53935;
    private static final int UNFINISHED_COLOR = 0xFFE0E0E0;
    private static final long ARC_ANIMATION_DURATION = 1000;

    private int max = 100;
    private int progress = 0;
    // The progress the arc is drawn to; it runs up to progress while the arc animates.
    private float shownProgress = 0;

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private ValueAnimator arcAnimator = null;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 dp converted to pixels for this screen.
        float strokeWidth = 10 * getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        finishedPaint.setColor(FINISHED_COLOR);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setColor(UNFINISHED_COLOR);
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, which keeps the division in onDraw from being by zero;
        // progress already stored is not clamped again to a smaller max.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    /** Progress is kept between 0 and max. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        // Shown straight away, without animation.
        shownProgress = this.progress;
        invalidate();
    }

    /** Draws the arc growing from 0 up to the current progress. */
    public void startAnimatingArc() {
        if (arcAnimator != null) {
            arcAnimator.cancel();
        }
        // Always starts from 0, even when the arc already shows the full progress.
        arcAnimator = ValueAnimator.ofFloat(0, progress);
        arcAnimator.setDuration(ARC_ANIMATION_DURATION);
        arcAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        arcAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the ring is inset by half the stroke width on each
        // side; otherwise the outer half of the stroke would be clipped at the view's edges.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ringBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // For example, 25 of 100 gives 90 degrees. The grey arc starts where the coloured one ends
        // (-90 + 90 = 0, the 3 o'clock point) and sweeps the remaining 270. Android measures
        // angles clockwise from 3 o'clock, so -90 is the top.
        float sweep = 360f * shownProgress / max;
        canvas.drawArc(ringBounds, -90 + sweep, 360 - sweep, false, unfinishedPaint);
        canvas.drawArc(ringBounds, -90, sweep, false, finishedPaint);
    }
}
