/*
 * Shows the signed-in user's survey feedback history as a vertical list of rows fetched from the
 * server. Once the host activity exists, onActivityCreated pushes the scroll view below the status
 * and action bars and calls reloadData, which starts one background request through
 * StartSurveyList. AsyncTask_SurveyList posts the saved auth token, parses the JSON reply into a
 * SurveyFeedbackListModel and, back on the UI thread, either fills the list through
 * setFeedbackHistoryListing or shows an alert. A progress dialog covers the request, and
 * dismissing it by hand, or destroying the fragment, cancels the request through StopSurveyList.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melretia.activity.R;
import com.melretia.model.SurveyFeedbackListModel;
import com.melretia.model.SurveyQuestionModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgenerator.FeedbackListRowView;
import com.melretia.webservice.SurveyList;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class FragmentFeedbackHistory extends Fragment implements DialogInterface.OnDismissListener {

	private static final String TAG = FragmentFeedbackHistory.class.getName();

	/**
	 * Private preferences opened in onCreate; they supply the auth token and the server prefix
	 * index for each request.
	 */
	private SharedPreferences mSharedPreferences_Private = null;
	private int StatusBarHeight = 0;

	private ScrollView scrollview_feedbackhistoryroot = null;
	private LinearLayout llay_feedbackhistory_container = null;

	/**
	 * Cached host activity, set in onAttach or on the first getFragmentActivity call, so later
	 * calls still get a value.
	 */
	private Activity activity = null;
	/**
	 * Non-null only while a request is in flight; StartSurveyList uses it to refuse a second
	 * concurrent request.
	 */
	private AsyncTask_SurveyList asyncTask_SurveyList = null;
	/**
	 * True only when onPostExecute itself closes the progress dialog, so onDismiss can tell that
	 * from a user dismissal and skip cancelling.
	 */
	private boolean SystemDismiss = false;

	public static FragmentFeedbackHistory newInstance(Bundle bundle) {
		FragmentFeedbackHistory fragmentFeedbackHistory = new FragmentFeedbackHistory();
		if (bundle != null) {
			fragmentFeedbackHistory.setArguments(bundle);
		}
		return fragmentFeedbackHistory;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences",
				Context.MODE_PRIVATE);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		MyBugfender.Log.d(TAG, "onCreateView " + this.getClass().getSimpleName());
		View rootView = inflater.inflate(R.layout.fragment_feedbackhistory, container, false);

		scrollview_feedbackhistoryroot = (ScrollView) rootView.findViewById(R.id.scrollview_feedbackhistoryroot);
		llay_feedbackhistory_container = (LinearLayout) rootView
				.findViewById(R.id.llay_feedbackhistory_container);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyBugfender.Log.d(TAG, "onActivityCreated " + this.getClass().getSimpleName());

		if (getFragmentActivity() != null) {
			StatusBarHeight = CommonUtils.getStatusBarHeight(getFragmentActivity());
			// The top margin needs the layout params set by the first layout pass, so the listener
			// runs once and then removes itself.
			scrollview_feedbackhistoryroot.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							scrollview_feedbackhistoryroot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollview_feedbackhistoryroot
									.getLayoutParams();
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
								// Below KitKat the status bar height is dropped from the offset
								// and only the action bar height is used.
								StatusBarHeight = 0;
							}
							// For example, a 24 px status bar and a 56 px action bar give a top
							// margin of 80 px.
							int Top = StatusBarHeight + CommonUtils.getActionBarHeight(getFragmentActivity());
							params.setMargins(0, Top, 0, 0);
							scrollview_feedbackhistoryroot.setLayoutParams(params);
							scrollview_feedbackhistoryroot.requestLayout();
						}
					});
			// Start Load Data
			reloadData();
		}
	}

	/**
	 * Does nothing before the fragment has an activity; otherwise starts a request unless one is
	 * already running.
	 */
	public void reloadData() {
		if (getFragmentActivity() != null) {
			StartSurveyList();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewCreated " + this.getClass().getSimpleName());

	}

	/**
	 * Falls back to getActivity() only while no activity is cached; once cached, that activity is
	 * returned without asking the fragment again.
	 */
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
	}

	@Override
	public void onPause() {
		super.onPause();
		MyBugfender.Log.d(TAG, "onPause " + this.getClass().getSimpleName());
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
		// Cancels any running request and closes its dialog, so onPostExecute never runs against a
		// destroyed fragment.
		StopSurveyList();
		MyBugfender.Log.d(TAG, "onDestroy " + this.getClass().getSimpleName());
	}

	/**
	 * Starts a request only when none is running and the network check passes; otherwise it does
	 * nothing.
	 */
	private synchronized void StartSurveyList() {
		if ((asyncTask_SurveyList == null) && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
			asyncTask_SurveyList = new AsyncTask_SurveyList();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// From Honeycomb on, the thread pool executor is used so this request does not
				// wait behind other tasks on the serial executor.
				asyncTask_SurveyList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "SurveyList");
			} else {
				asyncTask_SurveyList.execute("SurveyList");
			}
		} else if ((asyncTask_SurveyList == null) && (CommonUtils.CheckNetworkNoMessage(getFragmentActivity()) == false)) {
		}
	}

	private synchronized void StopSurveyList() {
		if (asyncTask_SurveyList != null) {
			if (asyncTask_SurveyList.isCancelled() == false) {
				asyncTask_SurveyList.cancel(true);
				ProgressDialog progressDialog = asyncTask_SurveyList.progressDialog;
				// The field is cleared before the dialog is dismissed: dismissing calls onDismiss,
				// which calls this method again, and the null field turns that second call into a
				// no-op.
				asyncTask_SurveyList = null;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	}

	private ProgressDialog getProgressDialog() {
		ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
		mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(),
				getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
		mProgressDialog.setIndeterminate(true);
		// Back can close the dialog, but a touch outside cannot; closing it by Back reaches
		// onDismiss and cancels the request.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every dismissal of this dialog, by the user or by code, is reported to this fragment's
		// onDismiss.
		mProgressDialog.setOnDismissListener(this);
		mProgressDialog.show();
		return mProgressDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only a dismissal the task did not make itself stops the request.
		if (SystemDismiss == false) {
			MyBugfender.Log.d(TAG, "onDismiss StopSurveyList");
			StopSurveyList();
		}
	}

	private class AsyncTask_SurveyList extends AsyncTask<String, String, Object> {

		private ProgressDialog progressDialog = null;
		private RequestBody formBody = null;
		private String jsonResponse = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset on each run so a dismissal during this request counts as a user cancel.
			SystemDismiss = false;
			progressDialog = getProgressDialog();
			FormBody.Builder formBody_Builder = new FormBody.Builder();
			// With no saved token an empty string is sent, and the server's reply decides the
			// outcome.
			formBody_Builder.add("authToken",
					mSharedPreferences_Private.getString("sp_authtoken", ""));
			formBody = formBody_Builder.build();
		}

		@Override
		protected Object doInBackground(String... params) {

			// The endpoint comes from SurveyList.getURIV1 with the saved prefix index (default 0)
			// and the "survey/list" path; this call blocks on the worker thread.
			String response = new CommonUtils().OKHTTP_PostConnection(SurveyList.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "survey/list"), formBody);
			// Error Handling
			if (TextUtils.isEmpty(response) || getFragmentActivity().isFinishing()) {
			} else {
				// An empty response, or a finishing activity, falls through and returns null,
				// which onPostExecute reports as server down.
				try {
					// A no-permission reply becomes a failed model with a fixed message, so
					// onPostExecute can hand it to LogoutUtils.isTokenInvaild.
					if (WebConfig.NoPermission(response)) {
						SurveyFeedbackListModel surveyFeedbackListModel = new SurveyFeedbackListModel();
						surveyFeedbackListModel.setSuccess(false);
						surveyFeedbackListModel.setMessage("Token not valid");
						return surveyFeedbackListModel;
					}

					// Parsing into a JSONObject first means a body that is not a JSON object
					// throws here and ends as null instead of reaching Gson.
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject != null) {
						jsonResponse = jsonObject.toString();
						Gson gson = new Gson();
						return (gson.fromJson(jsonResponse, SurveyFeedbackListModel.class));
					}
				} catch (Exception e) {
					// Any parse or mapping failure also ends in the null return below.
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null) {
					// Set before dismiss because dismiss calls onDismiss synchronously, and
					// without the flag that call would cancel the request that just finished.
					SystemDismiss = true;
					progressDialog.dismiss();
				}

				// No list or alert is shown once the host activity is finishing.
				if (!getFragmentActivity().isFinishing()) {

					if (result != null) {
						if (result instanceof SurveyFeedbackListModel) {

							SurveyFeedbackListModel surveyFeedbackListModel = (SurveyFeedbackListModel) result;

							if (surveyFeedbackListModel.getSuccess()) {
								setFeedbackHistoryListing(surveyFeedbackListModel.getSurvey());
								MyBugfender.Log.d(TAG, "SurveyList Parsing Successfully.");
							} else {
								// A failure the logout helper reports as an invalid token gets no
								// alert here; any other failure shows the server's message with
								// one OK button.
								if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), surveyFeedbackListModel.getMessage())) {
									MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
									myAlertDialog.setMyAlertDialog(0, null, ""+surveyFeedbackListModel.getMessage(), true,
											getString(R.string.alert_OK), false, null, false, null, null);
									myAlertDialog.show();
								}
							}
						}
					} else {
						// A null result means an empty response, a finishing activity or a parse
						// failure, and all three share the server-down alert.
						MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
						MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
						myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title),
								getString(R.string.server_down_message), true,
								getString(R.string.alert_OK), false, null, false, null, null);
						myAlertDialog.show();
					}
				}
			} catch (final Exception error) {
				error.printStackTrace();
			}
			// Cleared on every completion, success or failure, so reloadData can start a new
			// request.
			asyncTask_SurveyList = null;
		}
	}

	private void setFeedbackHistoryListing(List<SurveyQuestionModel> surveyQuestionModelList) {
		if (llay_feedbackhistory_container != null) {
			// Old rows are always removed first, so a null or empty list leaves the container
			// empty instead of stale.
			llay_feedbackhistory_container.removeAllViews();

			if (surveyQuestionModelList != null && surveyQuestionModelList.size() > 0) {
				FeedbackListRowView feedbackListRowView = new FeedbackListRowView(getFragmentActivity(), this);
				LayoutInflater layoutInflater = LayoutInflater.from(getFragmentActivity());
				for (int i = 0; i < surveyQuestionModelList.size(); i++) {
					int resourcebgid;
					// Rows alternate backgrounds by index: rows 0, 1 and 2 get white, low gray and
					// white.
					if (i % 2 == 0) {
						resourcebgid = R.drawable.rectangle_border_white;
					} else {
						resourcebgid = R.drawable.rectangle_border_lowgray;
					}
					View viewRow = feedbackListRowView.getView(layoutInflater, null, llay_feedbackhistory_container,
							surveyQuestionModelList.get(i), resourcebgid);
					// Rows for which the row view returns null are skipped, so later rows keep the
					// background chosen for their own index.
					if (viewRow != null) {
						llay_feedbackhistory_container.addView(viewRow);
					}
				}
			}
		}
	}

}
