/*
 * Reuses the parent dialog's layout, web view and lifecycle, and overrides only the title resource
 * and the URL it reads from the saved login reply.
 */
package com.melretia.fragment.retailer;

import android.support.v4.app.FragmentActivity;

import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;

/**
 * The same dialog as DialogFragmentTermsAndConditions, for the privacy policy page.
 */
public class DialogFragmentPrivacyPolicy extends DialogFragmentTermsAndConditions {

    private static final String TAG = DialogFragmentPrivacyPolicy.class.getName();

    /**
     * The class name is the fragment tag, so it is different from the terms dialog's tag.
     */
    public static void showDialogFragmentPrivacyPolicy(FragmentActivity activity) {
        new DialogFragmentPrivacyPolicy().show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    protected int getTitle() {
        return R.string.privacy_policy_title;
    }

    @Override
    protected String getUrl(UserLoginModel userLoginModel) {
        return userLoginModel.getPrivacyPolicyUrl();
    }
}
