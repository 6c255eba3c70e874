/*
 * Builds a dialog without a title, sets its title from getTitle and wires the close button. It
 * then gives the progress bar and container to MyWebView, which loads getUrl's page only when a
 * saved login with a non-empty URL exists. onStart stretches the window to full screen, and the
 * web view is resumed, paused and destroyed along with the fragment. Subclasses change only
 * getTitle and getUrl.
 */
package com.melretia.fragment.retailer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.MyWebView;
import com.prinerex.FontUtils;

/**
 * Full-screen dialog that shows the terms and conditions page, whose URL the saved login reply
 * gives, in MyWebView as FragmentHelp shows its page.
 */
public class DialogFragmentTermsAndConditions extends DialogFragment {

    private static final String TAG = DialogFragmentTermsAndConditions.class.getName();

    private MyWebView mMyWebView = null;

    public static void showDialogFragmentTermsAndConditions(FragmentActivity activity) {
        new DialogFragmentTermsAndConditions().show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * Subclasses override this to pick a different title string resource.
     */
    protected int getTitle() {
        return R.string.terms_and_conditions_title;
    }

    /**
     * Only called with a non-null login. Subclasses return another URL from the same model.
     */
    protected String getUrl(UserLoginModel userLoginModel) {
        return userLoginModel.getTermsAndConditionsUrl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
        // A window feature has to be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_fragment_terms_and_conditions, container, false);

        TextView txt_dialog_title = (TextView) rootView.findViewById(R.id.txt_dialog_title);
        txt_dialog_title.setTypeface(FontUtils.getFont(getActivity(), "Roboto_Medium.ttf"));
        txt_dialog_title.setText(getTitle());

        rootView.findViewById(R.id.txt_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ProgressBar loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
        LinearLayout llay_webview_container = (LinearLayout) rootView.findViewById(R.id.llay_webview_container);
        mMyWebView = new MyWebView(getActivity(), loadingProgressBar, llay_webview_container);

        UserLoginModel userLoginModel = GsonParserUtils.getUserLoginModel(getActivity());
        // With no saved login or an empty URL, the dialog opens with nothing loaded.
        if (userLoginModel != null && !TextUtils.isEmpty(getUrl(userLoginModel))) {
            mMyWebView.OpenPage(true, getUrl(userLoginModel), true, null);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, after super.onStart has shown the dialog, so the window fills the screen
        // instead of wrapping its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMyWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMyWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMyWebView stays null if the view was never created, so this step checks it first.
        if (mMyWebView != null) {
            mMyWebView.onDestroy();
        }
    }
}
