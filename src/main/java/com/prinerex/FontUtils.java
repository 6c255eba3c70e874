package com.prinerex;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Helpers for loading custom fonts from the assets folder.
 */
final public class FontUtils {

    /**
     * File names under assets/fonts; pass one as FontName to getFont or getSpannableFont.
     */
    public final static class FONT {
        public static final String DEJAVUSERIFCONDENSED = "DejaVuSerifCondensed.ttf";
        public static final String HELVETICABOLD = "HelveticaBold.ttf";
        public static final String ROBOTO_MEDIUM = "Roboto_Medium.ttf";
        public static final String ROBOTO_REGULAR = "Roboto_Regular.ttf";
    }

    /**
     * This method loads a font from the assets "fonts" folder
     *
     * @param context
     *            the context it may be activity or application context.
     * @param FontName
     *            the font name.
     * @return font.
     */
    public static final Typeface getFont(Context context,String FontName) {
        // FontName is resolved relative to assets/fonts. A missing file makes createFromAsset
        // throw. Each call builds a new Typeface, so frequent callers should keep the result.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + FontName);
    }

    /**
     * This method used to get spannable font
     *
     * @param context
     *            the context it may be activity or application context.
     * @param inputvalue
     *            the input text.
     * @param FontName
     *            the font name.
     * @return spannable font.
     */
    public static final SpannableString getSpannableFont(Context context,String inputvalue,String FontName){
        SpannableString spStr;

        // Null and empty input both give an empty SpannableString, so callers never get null back.
        if(!TextUtils.isEmpty(inputvalue)) {
            spStr = new SpannableString(inputvalue);
            // The span covers the whole text. With EXCLUSIVE_EXCLUSIVE, text inserted later at
            // either end does not take the font.
            spStr.setSpan(new TypefaceSpan(context, FontName),
                    0, spStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
            spStr = new SpannableString("");

        return spStr;
    }
}
