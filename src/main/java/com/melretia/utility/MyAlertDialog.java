/*
 * A themed alert dialog that shows a scrollable, centred, selectable message with linked text and
 * up to two buttons, and reports button and back presses to a listener. The caller constructs it,
 * calls setMyAlertDialog once to set the title, message, buttons and flags, and then calls show().
 * The dialog is itself the click listener for both buttons and forwards each press, with the
 * caller's tag, to OnAlertActivityListener.
 */
package com.melretia.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.support.bugfender.MyBugfender;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melretia.activity.R;
import com.prinerex.FontUtils;

public class MyAlertDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private static final String TAG = MyAlertDialog.class.getName();

	private Context context = null;
	private OnAlertActivityListener onAlertActivityListener = null;
	/**
	 * isfinish is passed to the positive and back callbacks; back reaches the listener only when
	 * it and isOK are both true.
	 */
	private boolean isfinish = false;
	private boolean isOK = false;
	private boolean isCancel = false;
	private Object tag = null;

	public MyAlertDialog(Context context) {
		super(context, R.style.Theme_MyAlertDialog);
		this.context = context;
	}

	/**
	 * Call before show(), because a window feature such as FEATURE_NO_TITLE must be requested
	 * before the dialog's content is created. A null or empty Title removes the title bar instead
	 * of showing an empty one.
	 */
	public void setMyAlertDialog(int icon, String Title, String Message, boolean isOK, String OKText, boolean isCancel, String CancelText, boolean isfinish, Object tag, OnAlertActivityListener onAlertActivityListener) {

		this.onAlertActivityListener = onAlertActivityListener;

		this.isfinish = isfinish;
		this.tag = tag;

		if (TextUtils.isEmpty(Title)) {
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(FontUtils.getSpannableFont(context, Title, "Roboto_Medium.ttf"));
		}
		// The back key cancels but a touch outside does not, so the dialog closes only through a
		// button or back.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setIcon(icon);

		// The message sits in a ScrollView that fills the viewport, so long text scrolls instead
		// of pushing the buttons off screen.
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setFillViewport(true);
		scrollView.setVerticalScrollBarEnabled(true);

		TextView message = new TextView(getContext());

		message.setTypeface(FontUtils.getFont(context, "Roboto_Regular.ttf"));

		message.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
		message.setMovementMethod(LinkMovementMethod.getInstance());
		message.setTextSize(18);

		message.setGravity(Gravity.CENTER);
		message.setTextIsSelectable(true);

		// Sizes are given in dp and converted to pixels for the screen density; at density 2.0 the
		// minimum width becomes 360 px, the minimum height 140 px and the padding 20 px, with no
		// bottom padding.
		message.setMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getContext().getResources().getDisplayMetrics()));
		message.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getContext().getResources().getDisplayMetrics()));
		int Padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
		message.setPadding(Padding, Padding, Padding, 0);

		// Appending "" shows a null message as the text "null" instead of throwing.
		message.setText(Message + "");
		scrollView.addView(message);

		setView(scrollView);

		this.isOK = isOK;
		// Each button is added only when its flag is set; a null button text appears as "null".
		if (isOK == true) {
			setButton(BUTTON_POSITIVE, FontUtils.getSpannableFont(context, OKText + "", "Roboto_Medium.ttf"), this);
		}

		this.isCancel = isCancel;
		if (isCancel == true) {
			setButton(BUTTON_NEGATIVE, FontUtils.getSpannableFont(context, CancelText + "", "Roboto_Medium.ttf"), this);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive and negative buttons are forwarded; any other value of which is
		// ignored.
		if (which == BUTTON_POSITIVE) {
			MyBugfender.Log.d(TAG, "Alert Dialog BUTTON_POSITIVE");
			if (onAlertActivityListener != null) {
				onAlertActivityListener.onPositiveClick(isfinish, tag);
			}
		} else if (which == BUTTON_NEGATIVE) {
			MyBugfender.Log.d(TAG, "Alert Dialog BUTTON_NEGATIVE");
			if (onAlertActivityListener != null) {
				onAlertActivityListener.onNegativeClick(tag);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super runs first, so the dialog is already cancelled when the listener hears of it.
		super.onBackPressed();
		MyBugfender.Log.d(TAG, "Alert Dialog onBackPressed");
		if ((isfinish == true) && (isOK == true)) {
			if (onAlertActivityListener != null) {
				onAlertActivityListener.onBackPressedAlert(isfinish, tag);
			}
		}
	}

	/**
	 * In each callback, the Object parameter receives the tag passed to setMyAlertDialog.
	 */
	public interface OnAlertActivityListener {

		public void onPositiveClick(boolean isfinish, Object dialog);

		public void onNegativeClick(Object dialog);

		public void onBackPressedAlert(boolean isfinish, Object dialog);
	}
}
