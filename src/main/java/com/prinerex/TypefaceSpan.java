/*
 * Applies one font, looked up once in the constructor, to the paint both when text is measured and
 * when it is drawn, so widths and drawn glyphs agree.
 */
package com.prinerex;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that sets text in a font from the assets "fonts" folder, loaded through FontUtils.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface mTypeface;

    public TypefaceSpan(Context context, String FontName) {
        mTypeface = FontUtils.getFont(context, FontName);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(mTypeface);
        // The OR adds subpixel text positioning and keeps the flags the paint already had.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(mTypeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
