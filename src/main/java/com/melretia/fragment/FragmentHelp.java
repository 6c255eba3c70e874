/*
 * Shows a help page inside a web view wrapper that sits below the status and action bars. onCreate
 * loads the saved login model, onCreateView builds a fresh MyWebView over the layout's progress
 * bar and container, and onActivityCreated sets the top margin and opens the help link. The link
 * defaults to a string resource and is replaced by the login model's help URL when that URL is
 * non-empty. The wrapper is tied to the fragment lifecycle through onResume, onPause and
 * onDestroy, so it must exist before any of them run.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.melretia.activity.R;
import com.melretia.model.UserLoginModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.GsonParserUtils;
import com.melretia.utility.MyWebView;

public class FragmentHelp extends Fragment {

	private static final String TAG = FragmentHelp.class.getName();

	private SharedPreferences mSharedPreferences_Private = null;
	private int StatusBarHeight = 0;

	private ProgressBar loadingProgressBar = null;
	private LinearLayout llay_help_container = null;
	private LinearLayout llay_webview_container = null;
	private MyWebView mMyWebView = null;
	private UserLoginModel userLoginModel = null;

	private Activity activity = null;

	public static FragmentHelp newInstance(Bundle bundle) {
		FragmentHelp fragmentHelp = new FragmentHelp();
		if (bundle != null) {
			fragmentHelp.setArguments(bundle);
		}
		return fragmentHelp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences",
				Context.MODE_PRIVATE);
		// Read once per fragment instance; a null model leaves the default help link in place.
		userLoginModel = GsonParserUtils.getUserLoginModel(getFragmentActivity());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		MyBugfender.Log.d(TAG, "onCreateView " + this.getClass().getSimpleName());
		View rootView = inflater.inflate(R.layout.fragment_help, container, false);

		loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
		llay_help_container = (LinearLayout) rootView.findViewById(R.id.llay_help_container);
		llay_webview_container = (LinearLayout) rootView.findViewById(R.id.llay_webview_container);
		// The view can be rebuilt while this fragment instance lives on, so the previous wrapper
		// is destroyed before it is replaced.
		if (mMyWebView != null) {
			mMyWebView.onDestroy();
		}
		mMyWebView = new MyWebView(getFragmentActivity(), loadingProgressBar, llay_webview_container);
		mMyWebView.setProgressBarColor(getResources().getColor(R.color.progressbar_color));

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());

		if (getFragmentActivity() != null) {
			StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
			// Same one-time offset as the feedback history screen: status bar plus action bar
			// height, with the status bar counted as zero below KitKat.
			llay_help_container.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							llay_help_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llay_help_container
									.getLayoutParams();
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
								StatusBarHeight = 0;
							}
							int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());
							params.setMargins(0, Top, 0, 0);
							llay_help_container.setLayoutParams(params);
							llay_help_container.requestLayout();
						}
					});
			// Start Load Data
			String helplink = getString(R.string.help_page_link);
			// The server-supplied help URL wins only when it is non-empty; for example, a model
			// with an empty URL keeps the resource link.
			if(userLoginModel != null && !TextUtils.isEmpty(userLoginModel.getHelpLinkUrl())) {
				helplink = userLoginModel.getHelpLinkUrl();
			}
			// The page opens only when the link is non-empty, so an empty resource string with no
			// user URL leaves the web view blank.
			if (!TextUtils.isEmpty(helplink)) {
				mMyWebView.OpenPage(true, helplink, true, null);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewCreated " + this.getClass().getSimpleName());

	}

	public Activity getFragmentActivity() {
		if (activity == null) {
			activity = getActivity();
			return activity;
		} else {
			return activity;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		MyBugfender.Log.d(TAG, "onAttach " + this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MyBugfender.Log.d(TAG, "onResume " + this.getClass().getSimpleName());
		// Forwards the resume to the web wrapper, which onCreateView must already have created.
		mMyWebView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MyBugfender.Log.d(TAG, "onPause " + this.getClass().getSimpleName());
		// Forwards the pause to the web wrapper, paired with the resume above.
		mMyWebView.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		MyBugfender.Log.d(TAG, "onStart " + this.getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		MyBugfender.Log.d(TAG, "onStop " + this.getClass().getSimpleName());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MyBugfender.Log.d(TAG, "onDetach " + this.getClass().getSimpleName());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewStateRestored " + this.getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyBugfender.Log.d(TAG, "onSaveInstanceState " + this.getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyBugfender.Log.d(TAG, "onDestroyView " + this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyBugfender.Log.d(TAG, "onDestroy " + this.getClass().getSimpleName());
		// The wrapper is destroyed together with the fragment, after the superclass teardown.
		mMyWebView.onDestroy();
	}

}
