// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API, play-services-maps).
// No map is drawn: the map view holds one tappable icon per marker and the open info window.
// The map keeps its markers, listeners and camera position; moving the camera reports to the
// camera listeners, and with my-location on it passes the platform's location fixes on.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final FrameLayout mapView;
    private final LinearLayout markerLayer;
    private View infoWindow = null;
    private int markerCount = 0;

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    private InfoWindowAdapter infoWindowAdapter = null;
    private OnInfoWindowClickListener onInfoWindowClickListener = null;
    private OnMarkerClickListener onMarkerClickListener = null;
    private OnMyLocationChangeListener onMyLocationChangeListener = null;
    private OnCameraMoveStartedListener onCameraMoveStartedListener = null;
    private OnCameraIdleListener onCameraIdleListener = null;

    private final LocationListener myLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (onMyLocationChangeListener != null) {
                onMyLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(FrameLayout mapView) {
        this.mapView = mapView;
        markerLayer = new LinearLayout(mapView.getContext());
        markerLayer.setOrientation(LinearLayout.VERTICAL);
        mapView.addView(markerLayer);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, "m" + (markerCount++), options.getPosition());
        ImageView icon = new ImageView(mapView.getContext());
        // With no icon this marker's view stays empty, whereas the real map draws its default pin.
        if (options.getIcon() != null) {
            icon.setImageResource(options.getIcon().resourceId);
        }
        icon.setTag(marker);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that returns false leaves the default: open the info window and
                // centre the camera on the marker.
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            }
        });
        markerLayer.addView(icon);
        return marker;
    }

    /** Called by Marker.showInfoWindow: shows the adapter's view for the marker. */
    public void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        // With no adapter, or with both adapter methods giving null, nothing is shown here; the
        // real map falls back to its default info window instead.
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (infoWindow != null) {
            infoWindow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInfoWindowClickListener != null) {
                        onInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            // The live view is added, so its own child views can take clicks; the real map shows a
            // rendered image of it and only the whole window is clickable.
            mapView.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
        }
    }

    public void clear() {
        hideInfoWindow();
        markerLayer.removeAllViews();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        // Zoom is stored as given; the real map clamps it to its minimum and maximum zoom.
        cameraPosition = new CameraPosition(update.target, update.zoom != null ? update.zoom : cameraPosition.zoom);
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** Nothing is drawn, so the camera goes straight to the end of the animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    @SuppressLint("MissingPermission")
    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(myLocationListener);
        if (enabled) {
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, myLocationListener, Looper.getMainLooper());
            }
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }
}
