/*
 * Checks a confirm-password EditText. It first applies the same empty and whitespace rules, with
 * the same toast messages, as the blank check. It then requires the field's text to equal the
 * given password exactly. A mismatch shows a fixed not-valid toast and returns false.
 */
package com.melretia.validator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;

public class ConfirmPasswordValidator {

    private Context context = null;

    public ConfirmPasswordValidator(Context context) {
        this.context = context;
    }

    public boolean IsValid(EditText editTextinput, String confirmPassword, String blank_error_message, boolean isMandatory) {
        boolean IsValid = false;
        if (TextUtils.isEmpty(editTextinput.getText())) {
            // An optional empty field returns true without any comparison, so an empty
            // confirmation passes even when confirmPassword is non-empty.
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
            // Whitespace-only text is reported as blank, not as a mismatch, even if
            // confirmPassword is itself whitespace.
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
        } else if (editTextinput.getText().toString().equals(confirmPassword))
            IsValid = true;
        else {
            // The mismatch message ignores both the hint and any custom message.
            String text = context.getString(R.string.confirmpassword_not_valid);
            CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        }

        return IsValid;
    }

    /**
     * Passes a null custom message, so blank errors use the hint-based or generic text.
     */
    public boolean IsValid(EditText editTextinput, String confirmPassword, boolean isMandatory) {
        return IsValid(editTextinput, confirmPassword, null, isMandatory);
    }
}
