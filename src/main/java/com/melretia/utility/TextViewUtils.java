/*
 * Helpers that fill a TextView or EditText from a string, with an optional format pattern and
 * fallback text, and that turn a null string into an empty one. The shorter overloads pass null
 * for format and blanktext down to the four-argument versions, which do nothing for a null view.
 */
package com.melretia.utility;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewUtils {

	public static final synchronized void setText(TextView textView, String text) {
		setText(textView, null, text);
	}

	public static final synchronized void setText(TextView textView, String format, String text) {
		setText(textView, format, text, null);
	}

	/**
	 * Chooses, in order, the formatted text, then blanktext, then "". For example, format "Qty:
	 * %s" with text " 5 " gives "Qty: 5", and empty text with blanktext "-" gives "-". Trimming
	 * happens only in the format branch. format must take a single string argument, or
	 * String.format throws.
	 */
	public static final synchronized void setText(TextView textView, String format, String text, String blanktext) {
		if (textView != null) {
			if (!TextUtils.isEmpty(format)) {
				if (!TextUtils.isEmpty(text)) {
					textView.setText(String.format(format, (text + "").trim()));
				} else if (!TextUtils.isEmpty(blanktext)) {
					textView.setText(blanktext);
				} else {
					textView.setText("");
				}
			} else {
				if (!TextUtils.isEmpty(text)) {
					textView.setText(text);
				} else if (!TextUtils.isEmpty(blanktext)) {
					textView.setText(blanktext);
				} else {
					textView.setText("");
				}
			}
		}
	}

	/**
	 * The EditText overloads follow the same rules; Java picks them when the argument's declared
	 * type is EditText.
	 */
	public static final synchronized void setText(EditText editText, String text) {
		setText(editText, null, text);
	}

	public static final synchronized void setText(EditText editText, String format, String text) {
		setText(editText, format, text, null);
	}

	public static final synchronized void setText(EditText editText, String format, String text, String blanktext) {
		if (editText != null) {
			if (!TextUtils.isEmpty(format)) {
				if (!TextUtils.isEmpty(text)) {
					editText.setText(String.format(format, (text + "").trim()));
				} else if (!TextUtils.isEmpty(blanktext)) {
					editText.setText(blanktext);
				} else {
					editText.setText("");
				}
			} else {
				if (!TextUtils.isEmpty(text)) {
					editText.setText(text);
				} else if (!TextUtils.isEmpty(blanktext)) {
					editText.setText(blanktext);
				} else {
					editText.setText("");
				}
			}
		}
	}
	
	/**
	 * Gives "" for null or empty input and otherwise returns text unchanged.
	 */
	public static final synchronized String getNotNullText(String text){
		return (TextUtils.isEmpty(text)?"":text);
	}

}
