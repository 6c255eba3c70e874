/*
 * Checks an entered one-time code against an expected value. It first applies the same empty and
 * whitespace rules, with the same toast messages, as the blank check. It then requires an exact
 * string match. A mismatch shows a fixed otp_not_valid toast and returns false.
 */
package com.melretia.validator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;

public class OTPValidator {

    private Context context = null;

    public OTPValidator(Context context) {
        this.context = context;
    }

    public boolean IsValid(EditText editTextinput, String otp, String blank_error_message, boolean isMandatory) {
        boolean IsValid = false;
        // An optional empty field returns true without comparing against otp.
        if (TextUtils.isEmpty(editTextinput.getText())) {
            if (isMandatory) {
                String text = "";
                if (TextUtils.isEmpty(editTextinput.getHint())) {
                    text = context.getString(R.string.please_fill_blank_record);
                } else {
                    if (TextUtils.isEmpty(blank_error_message)) {
                        text = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + editTextinput.getHint());
                    } else
                        text = blank_error_message;
                }
                CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
            } else
                IsValid = true;
        } else if (TextUtils.isEmpty(editTextinput.getText().toString().trim())) {
            // Whitespace-only input is reported as blank rather than as a wrong code.
            String text = "";
            if (TextUtils.isEmpty(editTextinput.getHint())) {
                text = context.getString(R.string.please_fill_blank_record);
            } else {
                if (TextUtils.isEmpty(blank_error_message)) {
                    text = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + editTextinput.getHint());
                } else
                    text = blank_error_message;
            }
            CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        } else if (editTextinput.getText().toString().equals(otp))
            IsValid = true;
        else {
            // The wrong-code message ignores both the hint and any custom message.
            String text = context.getString(R.string.otp_not_valid);
            CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        }

        return IsValid;
    }

    /**
     * Passes a null custom message, so blank errors use the hint-based or generic text.
     */
    public boolean IsValid(EditText editTextinput, String otp, boolean isMandatory) {
        return IsValid(editTextinput, otp, null, isMandatory);
    }
}
