/*
 * Loads the user's earnings points from a web service and shows them as rows in a container
 * layout. Once the activity is created, StartPointsList runs one AsyncTask if the network check
 * passes. The task shows a progress dialog, posts the stored auth token, parses the JSON reply
 * with Gson into a PointsListModel and, on the UI thread, either fills the rows or shows an alert.
 * The request is cancelled in onDestroy, or when the user dismisses the dialog; SystemDismiss
 * tells that user dismissal apart from the task closing the dialog itself.
 */
package com.melretia.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.widget.LinearLayout;

import com.melretia.activity.R;
import com.melretia.model.EarningsPointsModel;
import com.melretia.model.PointsListModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.LogoutUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.viewgenerator.EarningsPointsRowView;
import com.melretia.webservice.PointsList;
import com.melretia.webservice.WebConfig;
import com.prinerex.FontUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class FragmentEarningsPoints extends Fragment implements DialogInterface.OnDismissListener {
	private static final String TAG = FragmentEarningsPoints.class.getName();
	/**
	 * Opened in onCreate, which runs before onActivityCreated starts the task; supplies the auth
	 * token and the URL prefix index.
	 */
	private SharedPreferences mSharedPreferences_Private = null;
	/**
	 * Stays null until onCreateView runs; setEarningsPointsListing does nothing while it is null.
	 */
	private LinearLayout llay_earningspoints_container = null;
	/**
	 * Set in onAttach, or filled lazily from getActivity() by getFragmentActivity.
	 */
	private Activity activity = null;
	/**
	 * Non-null only while a load is in flight, so StartPointsList never starts a second one;
	 * onPostExecute and StopPointsList clear it.
	 */
	private AsyncTask_PointsList asyncTask_PointsList = null;
	/**
	 * Set to true just before onPostExecute dismisses the dialog so that onDismiss does not cancel
	 * the task; onPreExecute sets it back to false.
	 */
	private boolean SystemDismiss = false;

	/**
	 * A null bundle leaves the fragment without arguments.
	 */
	public static FragmentEarningsPoints newInstance(Bundle bundle) {
		FragmentEarningsPoints fragment = new FragmentEarningsPoints();
		if (bundle != null)
			fragment.setArguments(bundle);
		return fragment;
	}

	public FragmentEarningsPoints() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

		// Mode 0 is Context.MODE_PRIVATE.
		mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", 0);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());
		View view = inflater.inflate(R.layout.fragment_earningspoints, container, false);

		llay_earningspoints_container = (LinearLayout) view.findViewById(R.id.llay_earningspoints_container);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
		if (getFragmentActivity() != null) {
			StartPointsList();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
	}

	/**
	 * Returns the cached activity, otherwise caches and returns getActivity(), which can still be
	 * null while the fragment is detached.
	 */
	public Activity getFragmentActivity() {
		if (activity == null)
			return activity = getActivity();
		else
			return activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		MyBugfender.Log.d(TAG, "onAttach " + getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MyBugfender.Log.d(TAG, "onResume " + getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MyBugfender.Log.d(TAG, "onPause " + getClass().getSimpleName());
	}

	@Override
	public void onStart() {
		super.onStart();
		MyBugfender.Log.d(TAG, "onStart " + getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
		MyBugfender.Log.d(TAG, "onStop " + getClass().getSimpleName());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MyBugfender.Log.d(TAG, "onDetach " + getClass().getSimpleName());
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewStateRestored " + getClass().getSimpleName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyBugfender.Log.d(TAG, "onSaveInstanceState " + getClass().getSimpleName());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyBugfender.Log.d(TAG, "onDestroyView " + getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyBugfender.Log.d(TAG, "onDestroy " + getClass().getSimpleName());
		// Cancels any running load and closes its dialog so that none is left showing after the
		// fragment goes away.
		StopPointsList();
	}

	private synchronized void StartPointsList() {
		// Starts only when no task is running and CommonUtils.CheckNetwork passes.
		if (asyncTask_PointsList == null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
			asyncTask_PointsList = new AsyncTask_PointsList();
			// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
			// executor is named explicitly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				asyncTask_PointsList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "PointsList");
			} else {
				asyncTask_PointsList.execute("PointsList");
			}
		} else if (asyncTask_PointsList == null && !CommonUtils.CheckNetworkNoMessage(getFragmentActivity())) {

		}
	}

	private synchronized void StopPointsList() {
		if (asyncTask_PointsList != null && !asyncTask_PointsList.isCancelled()) {
			// cancel(true) may interrupt the worker thread, and onPostExecute will then not run,
			// so the dialog is closed and the field cleared here; any onDismiss call that follows
			// finds the task already cancelled or the field null and does nothing.
			asyncTask_PointsList.cancel(true);
			if (asyncTask_PointsList.progressDialog != null && asyncTask_PointsList.progressDialog.isShowing())
				asyncTask_PointsList.progressDialog.dismiss();
			asyncTask_PointsList = null;
		}
	}

	/**
	 * Builds and shows the dialog straight away; the back key can cancel it but a touch outside
	 * cannot, and the fragment is its dismiss listener.
	 */
	private ProgressDialog getProgressDialog() {
		ProgressDialog mProgressDialog = new ProgressDialog(getFragmentActivity());
		mProgressDialog.setMessage(FontUtils.getSpannableFont(getFragmentActivity(), getString(R.string.webservice_loading), "Roboto_Regular.ttf"));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setOnDismissListener(FragmentEarningsPoints.this);
		mProgressDialog.show();
		return mProgressDialog;
	}

	/**
	 * Cancels the request when the user dismisses the progress dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only a dismissal by the user cancels the request; one made by onPostExecute arrives with
		// SystemDismiss set to true.
		if (!SystemDismiss) {
			MyBugfender.Log.d(TAG, "onDismiss StopPointsList");
			StopPointsList();
		}
	}

	/**
	 * AsyncTask for PointsList.
	 **/
	private class AsyncTask_PointsList extends AsyncTask<String, String, Object> {
		/**
		 * Kept on the task so that StopPointsList can close it.
		 */
		private ProgressDialog progressDialog = null;
		private okhttp3.RequestBody formBody = null;
		private String jsonResponse = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared for each new run so that dismissing this run's dialog counts as a user
			// cancel.
			SystemDismiss = false;
			progressDialog = getProgressDialog();

			okhttp3.FormBody.Builder formbuilder = new okhttp3.FormBody.Builder();
			// The request body carries one field, the token saved under sp_authtoken.
			formbuilder.add("AuthToken", mSharedPreferences_Private.getString("sp_authtoken", ""));
			formBody = formbuilder.build();

		}

		@Override
		protected Object doInBackground(String... params) {
			// Runs on the worker thread; the URL comes from the saved prefix index (default 0) and
			// the path points/list.
			String response = new CommonUtils().OKHTTP_PostConnection(PointsList.getURIV1(mSharedPreferences_Private.getInt("sp_prefix_index", 0), "points/list"), formBody);

			// An empty response, or a finishing activity, returns null, which onPostExecute shows
			// as the server-down alert.
			if (!TextUtils.isEmpty(response) && !getFragmentActivity().isFinishing()) {
				try {
					// A no-permission reply becomes a failed model carrying a message, so
					// onPostExecute sends it through the token check instead of the generic error.
					if (WebConfig.NoPermission(response)) {
						PointsListModel pointsListModel = new PointsListModel();
						pointsListModel.setSuccess(false);
						pointsListModel.setMessage("Token not valid");
						return pointsListModel;
					} else {
						// Parsing first makes malformed JSON throw; the exception is caught and
						// the method returns null.
						JSONObject jObj = new JSONObject(response);
						if (jObj != null) {
							jsonResponse = jObj.toString();
							Gson gson = new Gson();
							return gson.fromJson(jsonResponse, PointsListModel.class);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			try {
				if (progressDialog != null) {
					// Flag set before dismiss so that the listener does not treat this as a user
					// cancel.
					SystemDismiss = true;
					progressDialog.dismiss();
				}

				if (!getFragmentActivity().isFinishing()) {
					if (object != null) {
						if (object instanceof PointsListModel) {
							PointsListModel pointsListModel = (PointsListModel) object;
							if (pointsListModel.getSuccess()) {
								setEarningsPointsListing(pointsListModel.getRecords());
								MyBugfender.Log.d(TAG, "PointsList Parsing Successfully.");
							} else {
								// When LogoutUtils recognises the message as an invalid token and
								// returns true, no alert is shown here.
								if (!LogoutUtils.isTokenInvaild(getFragmentActivity(), pointsListModel.getMessage())) {
									MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
									myAlertDialog.setMyAlertDialog(0, null, pointsListModel.getMessage() + "", true, getString(R.string.alert_OK), false, null, false, null, null);
									myAlertDialog.show();
								}
							}
						}

					} else {
						// Null means no usable reply: empty, unparsable, or the activity was
						// finishing.
						MyBugfender.Log.d(TAG, getString(R.string.server_down_message));
						MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
						myAlertDialog.setMyAlertDialog(R.drawable.ic_network, getString(R.string.server_down_title), getString(R.string.server_down_message), true, getString(R.string.alert_OK), false, null, false,
								null, null);
						myAlertDialog.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cleared on every completed run, error or not, so a later StartPointsList can start a
			// new load.
			asyncTask_PointsList = null;
		}
	}

	/**
	 * Clears the container and adds one row per model through a single shared
	 * EarningsPointsRowView; a null or empty list leaves the container empty, and rows returned as
	 * null are skipped, so three models with one null row show two rows.
	 */
	private void setEarningsPointsListing(List<EarningsPointsModel> earningsPointsModelList) {
		if (llay_earningspoints_container != null) {
			llay_earningspoints_container.removeAllViews();
			if (earningsPointsModelList != null && earningsPointsModelList.size() > 0) {
				EarningsPointsRowView earningsPointsRowView = new EarningsPointsRowView(getFragmentActivity(), this);

				LayoutInflater layoutInflater = getLayoutInflater(new Bundle());
				for (int i = 0; i < earningsPointsModelList.size(); i++) {
					View PointsRow = earningsPointsRowView.getView(layoutInflater, null, llay_earningspoints_container, earningsPointsModelList.get(i));
					if (PointsRow != null)
						llay_earningspoints_container.addView(PointsRow);
				}
			}
		}
	}
}
