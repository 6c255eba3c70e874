/*
 * Shows a set of store locations as pins on a child map and opens a feedback screen when a pin's
 * info window is tapped. onCreateView asks the child map fragment for its map asynchronously, and
 * onMapReady stores it. showMarker has no effect until that has happened. Each call to showMarker
 * rebuilds a table from marker id to LocationModel, and the info window adapter and both click
 * handlers read that table. Most lifecycle overrides only log; onCreate loads preferences and
 * fonts, and onAttach caches the activity.
 */
package com.melretia.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.bugfender.MyBugfender;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melretia.activity.FeedbackActivity;
import com.melretia.activity.R;
import com.melretia.model.LocationModel;
import com.melretia.utility.CommonUtils;
import com.melretia.utility.MyAlertDialog;
import com.melretia.utility.TextViewUtils;
import com.prinerex.FontUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Hashtable;
import java.util.List;

/**
 * The fragment is its own map-ready, marker-click and info-window-click callback; onMapReady
 * registers it for the two click events.
 */
public class FragmentNearestStoreMap extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener,
		GoogleMap.OnInfoWindowClickListener {

	private static final String TAG = FragmentNearestStoreMap.class.getName();

	private SharedPreferences mSharedPreferences_Private = null;

	/**
	 * Keyed by Marker.getId() of each pin that showMarker adds. It is null until showMarker first
	 * runs with a ready map, and it is replaced with a fresh table on each later call.
	 */
	private Hashtable<String, LocationModel> markersHashtable = null;

	/**
	 * Loaded in onCreate; medium is used for the name, distance and feedback label in the info
	 * window, and regular for the address.
	 */
	private Typeface medium = null;
	private Typeface regular = null;

	/**
	 * Host activity, cached by onAttach or filled lazily by getFragmentActivity.
	 */
	private Activity activity = null;

	/**
	 * Null until onMapReady; showMarker checks it, but the click handlers assume it is set because
	 * they only fire for markers already on this map.
	 */
	private GoogleMap map = null;

	public FragmentNearestStoreMap() {
	}

	public static FragmentNearestStoreMap newInstance(Bundle bundle) {
		FragmentNearestStoreMap fragment = new FragmentNearestStoreMap();
		// Arguments are attached only when a bundle is given, so getArguments() stays null
		// otherwise.
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyBugfender.Log.d(TAG, "onCreate " + getClass().getSimpleName());

		// onAttach has already run by this point, so getFragmentActivity returns the attached
		// activity.
		mSharedPreferences_Private = getFragmentActivity().getSharedPreferences("CocoColaSharedpreferences", Context.MODE_PRIVATE);

		medium = FontUtils.getFont(getFragmentActivity(), "Roboto_Medium.ttf");
		regular = FontUtils.getFont(getFragmentActivity(), "Roboto_Regular.ttf");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		MyBugfender.Log.d(TAG, "onCreateView " + getClass().getSimpleName());

		View rootView = inflater.inflate(R.layout.fragment_neareststore_map, container, false);

		// The inflated layout must declare the map fragment as a child with id map. getMapAsync
		// calls onMapReady later, so the map is not usable yet when onCreateView returns.
		SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
		supportMapFragment.getMapAsync(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MyBugfender.Log.d(TAG, "onActivityCreated " + getClass().getSimpleName());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyBugfender.Log.d(TAG, "onViewCreated " + getClass().getSimpleName());
	}

	/**
	 * Returns the cached activity and falls back to getActivity() only while the cache is still
	 * null.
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
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;

		// Only the my-location layer needs fine or coarse location; the info window adapter and
		// both click listeners are set either way.
		if (ActivityCompat.checkSelfPermission(getFragmentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
				ActivityCompat.checkSelfPermission(getFragmentActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			map.setMyLocationEnabled(true);
		}

		map.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		map.setOnMarkerClickListener(this);
		map.setOnInfoWindowClickListener(this);
	}

	/**
	 * Removes every existing marker, then adds one pin per location and centres the camera on
	 * them. A null or empty list leaves the map blank with the camera unmoved. Example: pins at
	 * (10, 20) and (12, 22) give bounds whose centre is (11, 21), shown at zoom 13.
	 */
	public void showMarker(List<LocationModel> locations) {
		if (map != null) {
			map.clear();

			// Rebuilt even for an empty list, because the ids of the cleared markers must no
			// longer resolve to locations.
			markersHashtable = new Hashtable<>();
			if (locations != null && locations.size() > 0) {
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				LatLng latLng = null;

				for (LocationModel locationModel : locations) {
					latLng = new LatLng(locationModel.getLatitude(), locationModel.getLongitude());

					builder.include(latLng);

					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(latLng);
					markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_cooler_pin));

					Marker marker = map.addMarker(markerOptions);
					// The marker id is the only link from a tapped marker back to its
					// LocationModel.
					markersHashtable.put(marker.getId(), locationModel);
				}

				// The camera centres on the middle of the bounding box at a fixed zoom of 13
				// instead of fitting the bounds, so widely spread pins can fall outside the view.
				LatLngBounds bounds = builder.build();
				latLng = bounds.getCenter();
				if (latLng != null) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13));
				}
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The animation toward the marker is followed at once by an instant move to zoom 18.
		// Returning false also lets the map run its default marker-click handling.
		marker.showInfoWindow();

		map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 18));

		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Only locations that allow feedback respond to a tap. An empty availability value opens
		// feedback directly; any other value is first shown in a yes/no dialog.
		final LocationModel locationModel = markersHashtable.get(marker.getId());
		if (locationModel != null && locationModel.getIsFeedbackAvailable()) {
			if (TextUtils.isEmpty(locationModel.getFeedbackAvailableFrom())) {
				goToFeedback(locationModel);
			} else {
				askForFeedback(locationModel);
			}
		}
	}

	private synchronized void askForFeedback(final LocationModel locationModel) {
		MyAlertDialog myAlertDialog = new MyAlertDialog(getFragmentActivity());
		// The availability value is inserted into the formatted alert message, so the string
		// resource must contain a matching format placeholder.
		myAlertDialog.setMyAlertDialog(0, getString(R.string.feedback_title), String.format(getString(R.string.feedback_alertmessage), locationModel.getFeedbackAvailableFrom()),
				true, getString(R.string.alert_YES), true, getString(R.string.alert_NO), false, null, new MyAlertDialog.OnAlertActivityListener() {
			@Override
			public void onPositiveClick(boolean isfinish, Object tag) {
				// Only the positive button continues to feedback; the negative button and back do
				// nothing, so the dialog just closes.
				goToFeedback(locationModel);
			}

			@Override
			public void onNegativeClick(Object tag) {
			}

			@Override
			public void onBackPressedAlert(boolean isfinish, Object tag) {
			}
		});
		myAlertDialog.show();
	}

	private void goToFeedback(LocationModel locationModel) {
		// Feedback opens only with a non-null location, an attached activity and a passing network
		// check; otherwise the tap is silently ignored.
		if (locationModel != null && getFragmentActivity() != null && CommonUtils.CheckNetwork(getFragmentActivity(), null)) {
			Intent intent = new Intent(getFragmentActivity(), FeedbackActivity.class);
			// putExtra accepts the model only as a Serializable or Parcelable, so LocationModel
			// must remain one of them for FeedbackActivity to read it under this key.
			intent.putExtra("key_locationmodel", locationModel);
			startActivity(intent);
		}
	}

	/**
	 * Joins the non-empty parts in the order street, city, state, country, one per line, with no
	 * newline before the first part. Example: empty street, city "A", empty state, country "C"
	 * gives "A\nC"; if every part is empty, the result is "".
	 */
	private String getAddressText(LocationModel locationModel) {
		String Text = "";

		if (!TextUtils.isEmpty(locationModel.getStreetAddress())) {
			Text = Text + locationModel.getStreetAddress();
		}

		if (!TextUtils.isEmpty(locationModel.getCity())) {
			if (!TextUtils.isEmpty(Text)) {
				Text = Text + "\n" + locationModel.getCity();
			} else {
				Text = Text + locationModel.getCity();
			}
		}

		if (!TextUtils.isEmpty(locationModel.getState())) {
			if (!TextUtils.isEmpty(Text)) {
				Text = Text + "\n" + locationModel.getState();
			} else {
				Text = Text + locationModel.getState();
			}
		}

		if (!TextUtils.isEmpty(locationModel.getCountry())) {
			if (!TextUtils.isEmpty(Text)) {
				Text = Text + "\n" + locationModel.getCountry();
			} else {
				Text = Text + locationModel.getCountry();
			}
		}
		return Text;
	}

	/**
	 * Because getInfoWindow returns a view, the map uses it as the whole window, frame included,
	 * and getInfoContents is not consulted.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			// A new view is inflated with no parent each time a window is shown, because the map
			// draws the window as a static image of the returned view.
			View view = getLayoutInflater(new Bundle()).inflate(R.layout.map_marker_window_custom, null);

			LocationModel locationModel = markersHashtable.get(marker.getId());
			// If the marker has no entry in the table, the layout is shown with its default text.
			if (locationModel != null) {
				TextView txt_locationName = (TextView) view.findViewById(R.id.txt_locationName);
				txt_locationName.setTypeface(medium);
				TextViewUtils.setText(txt_locationName, locationModel.getLocationName());

				TextView txt_distance = (TextView) view.findViewById(R.id.txt_distance);
				txt_distance.setTypeface(medium);
				TextViewUtils.setText(txt_distance, locationModel.getDistance());

				TextView txt_address = (TextView) view.findViewById(R.id.txt_address);
				txt_address.setTypeface(regular);
				TextViewUtils.setText(txt_address, getAddressText(locationModel));

				TextView txt_feedback = (TextView) view.findViewById(R.id.txt_feedback);
				txt_feedback.setTypeface(medium);
				// The feedback label is the same fixed string for every location, whether or not
				// feedback is available there.
				TextViewUtils.setText(txt_feedback, getString(R.string.nearest_store_map_feedback));
			}

			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}
}
