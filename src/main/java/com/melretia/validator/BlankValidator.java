/*
 * Rejects blank text input, given either as an EditText or as a raw string plus its hint, and
 * shows a long toast at the top centre explaining why. An empty value passes only when the field
 * is optional, but text made only of whitespace fails even for optional fields. The message is
 * chosen in order: a generic fill-in text when there is no hint, otherwise the caller's custom
 * message, otherwise a "you need to enter" prefix joined to the hint. The shorter overloads pass a
 * null custom message, so they always use the hint-based or generic text.
 */
package com.melretia.validator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;

public class BlankValidator {

    /**
     * Supplies the string and dimension resources and shows the toasts; every failing path
     * dereferences it.
     */
    private Context context = null;

    public BlankValidator(Context context) {
        this.context = context;
    }

    public boolean IsValid(EditText editTextinput, String blank_error_message, boolean isMandatory) {
        boolean IsValid = false;
        // TextUtils.isEmpty is true only for null or zero-length text, so input such as "  " falls
        // through to the trimmed check below.
        if (TextUtils.isEmpty(editTextinput.getText())) {
            if (isMandatory) {
                String text = "";
                // The custom message is consulted only when a hint exists; with no hint it is
                // ignored in favour of the generic text.
                if (TextUtils.isEmpty(editTextinput.getHint())) {
                    text = context.getString(R.string.please_fill_blank_record);
                } else {
                    if (TextUtils.isEmpty(blank_error_message)) {
                        // Example: with prefix string P and hint "Name", the toast reads "P Name".
                        text = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + editTextinput.getHint());
                    } else
                        text = blank_error_message;
                }
                // The toast's vertical offset comes from the yOffset dimension resource, read in
                // pixels as a float.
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
        } else
            IsValid = true;

        return IsValid;
    }

    public boolean IsValid(EditText editTextinput, boolean isMandatory) {
        return IsValid(editTextinput, null, isMandatory);
    }

    /**
     * Applies the same rules as the EditText version, but the hint is passed explicitly because no
     * view is available.
     */
    public boolean IsValid(String editTextinput, String editTextinputHint, String blank_error_message, boolean isMandatory) {
        boolean IsValid = false;
        // A null string counts as empty here, and trim() below is reached only for non-empty
        // strings, so null never causes an exception.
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
        } else
            IsValid = true;

        return IsValid;
    }

    public boolean IsValid(String editTextinput, String editTextinputHint, boolean isMandatory) {
        return IsValid(editTextinput, editTextinputHint, null, isMandatory);
    }
}
