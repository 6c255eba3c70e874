/*
 * Validates email input, given either as an EditText or as a raw string plus its hint. It applies
 * the same empty and whitespace rules as the blank check, then passes the text to
 * CommonUtils.isEmailValid. Each failure shows a long top-centred toast. Blank failures use the
 * generic, custom or hint-based message, chosen in that order. A format failure uses the
 * email_not_valid text with the entered value inserted. The shorter overloads pass a null custom
 * message.
 */
package com.melretia.validator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;

public class EmailValidator {

    private Context context = null;

    public EmailValidator(Context context) {
        this.context = context;
    }

    public boolean IsValid(EditText editTextinput, String blank_error_message, boolean isMandatory) {
        boolean IsValid = false;
        // An optional empty field returns true without any format check.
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
        } else if (CommonUtils.isEmailValid(editTextinput.getText().toString()))
            IsValid = true;
        else {
            // The email_not_valid resource is used as a format string, with the raw entered text
            // as its single argument.
            String text = String.format(context.getString(R.string.email_not_valid), "" + editTextinput.getText());
            CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        }

        return IsValid;
    }

    public boolean IsValid(EditText editTextinput, boolean isMandatory) {
        return IsValid(editTextinput, null, isMandatory);
    }

    /**
     * Mirrors the EditText version for values that have no view, so the hint must be supplied by
     * the caller.
     */
    public boolean IsValid(String editTextinput, String editTextinputHint, String blank_error_message, boolean isMandatory) {
        boolean IsValid = false;
        // Null input counts as empty, and trim() below runs only on non-empty strings, so null
        // never reaches it.
        if (TextUtils.isEmpty(editTextinput)) {
            if (isMandatory) {
                String text = "";
                if (TextUtils.isEmpty(editTextinputHint)) {
                    text = context.getString(R.string.please_fill_blank_record);
                } else {
                    if (TextUtils.isEmpty(blank_error_message)) {
                        text = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + editTextinputHint);
                    } else
                        text = blank_error_message;
                }
                CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
            } else
                IsValid = true;
        } else if (TextUtils.isEmpty(editTextinput.trim())) {
            String text = "";
            if (TextUtils.isEmpty(editTextinputHint)) {
                text = context.getString(R.string.please_fill_blank_record);
            } else {
                if (TextUtils.isEmpty(blank_error_message)) {
                    text = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + editTextinputHint);
                } else
                    text = blank_error_message;
            }
            CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        } else if (CommonUtils.isEmailValid(editTextinput))
            IsValid = true;
        else {
            // Inserts the raw string, untrimmed, into the not-valid message.
            String text = String.format(context.getString(R.string.email_not_valid), "" + editTextinput);
            CommonUtils.ShowToast(context, text, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
        }

        return IsValid;
    }

    /**
     * A null custom message means blank errors use the hint-based text, or the generic text when
     * the hint is empty.
     */
    public boolean IsValid(String editTextinput, String editTextinputHint, boolean isMandatory) {
        return IsValid(editTextinput, editTextinputHint, null, isMandatory);
    }
}
