/*
 * Runs the account-form validators under Robolectric and checks both the boolean each IsValid call
 * returns and the latest toast text, read through ShadowToast; toast counts confirm that passing
 * calls showed none.
 */
package com.melretia.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The form rules of the account screens; each refusal shows its message as a toast. */
@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The hint supplies the validators' fallback message, as the Last name case shows.
     */
    private EditText field(String hint, String text) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setText(text);
        return field;
    }

    /**
     * Only the latest toast is read, so each check must directly follow its call.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void blankFieldMessagesComeFromTheCallerOrTheHint() {
        BlankValidator blank = new BlankValidator(context);
        assertFalse(blank.IsValid(field("New password", ""), "Please enter a new password.", true));
        assertEquals("Please enter a new password.", toast());
        assertFalse(blank.IsValid(field("Last name", ""), true));
        assertEquals("You need to enter Last name", toast());
        // One space counts as blank; with a null hint the generic message is used.
        assertFalse(blank.IsValid(field(null, " "), true));
        assertEquals("Please fill in this field.", toast());

        // Optional and empty passes silently: the count is still the three refusals above.
        assertTrue(blank.IsValid(field("Note", ""), false));
        assertEquals(3, ShadowToast.shownToastCount());
        // Yet optional whitespace fails, with the hint message.
        assertFalse(blank.IsValid(field("Note", "  "), false));
        assertEquals("You need to enter Note", toast());
    }

    @Test
    public void emailIsCheckedForBlanksBeforeItsForm() {
        EmailValidator email = new EmailValidator(context);
        // Blank is checked first, so the caller's message beats any format complaint.
        assertFalse(email.IsValid("  ", "Email", "Please enter your email address.", true));
        assertEquals("Please enter your email address.", toast());
        // Without a caller message the refusal quotes the address.
        assertFalse(email.IsValid("a@b", "Email", true));
        assertEquals("\"a@b\" is not a valid email address.", toast());
        assertTrue(email.IsValid("", "Email", false));
        assertTrue(email.IsValid("consumer@coolerapp.example", "Email", true));
        // Two toasts: the optional empty address and the valid one passed silently.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void otpAndConfirmationMustMatchExactly() {
        OTPValidator otp = new OTPValidator(context);
        assertFalse(otp.IsValid(field("OTP", ""), "123456", "Please enter the OTP.", true));
        assertEquals("Please enter the OTP.", toast());
        // No trimming: a trailing space breaks the match.
        assertFalse(otp.IsValid(field("OTP", "123456 "), "123456", true));
        assertEquals("The OTP is not valid.", toast());
        assertTrue(otp.IsValid(field("OTP", "123456"), "123456", true));

        ConfirmPasswordValidator confirm = new ConfirmPasswordValidator(context);
        // Case-sensitive: Secret1 and secret1 differ.
        assertFalse(confirm.IsValid(field("New password", "Secret1"), "secret1", true));
        assertEquals("The passwords do not match.", toast());
        assertTrue(confirm.IsValid(field("New password", "Secret1"), "Secret1", true));
    }
}
