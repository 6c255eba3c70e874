/*
 * Shrinks the text size in 1-pixel steps, from the size the view had when built down to no lower
 * than MIN_TEXT_SIZE, until the text fits in the view's width minus its left and right padding. A
 * text change refits at the current width, and a width change refits the current text. Measuring
 * is done on a separate Paint copied from the view's own, so the view's paint changes only once
 * the final size is set.
 */
package com.melretia.utility;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextView that shrinks its text, from the size set in the layout down to MIN_TEXT_SIZE pixels at
 * most, until the text fits on one line of the view's width.
 */
public class FontFitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE = 10;

    private float mMaxTextSize;
    private final Paint mTestPaint = new Paint();

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here, so every refit starts again from the layout size and not from a size
        // that an earlier refit shrank to.
        mMaxTextSize = getTextSize();
    }

    private void refitText(String text, int width) {
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so a text change then returns here, and onSizeChanged fits
        // the text once the width is known.
        if (availableWidth <= 0) {
            return;
        }
        mTestPaint.set(getPaint());
        float size = mMaxTextSize;
        mTestPaint.setTextSize(size);
        // If the text still doesn't fit at 10 px, the loop stops there and the text overflows; a
        // layout size of 10 px or less is used as it is.
        while (size > MIN_TEXT_SIZE && mTestPaint.measureText(text) > availableWidth) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // COMPLEX_UNIT_PX matches the pixel sizes the paint measured; the one-argument setTextSize
        // would read the number as sp.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width affects the fit, so a change of height alone is skipped.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
