package com.melretia.abstractclass;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.melretia.view.TouchableMapFragment;
import com.melretia.view.TouchableWrapper;

/**
 * Reports what happens to a map: a finger goes down on it (touched) or is lifted (released), and
 * its camera starts moving (unsettled) or comes to rest (settled). Nothing is reported once the
 * activity is finishing.
 */
public abstract class MapStateListener {

    private Activity mActivity;
    private boolean mMapSettled = true;

    public MapStateListener(GoogleMap map, TouchableMapFragment touchableMapFragment, Activity activity) {
        mActivity = activity;

        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // A move that interrupts another one is not reported again.
                if (mMapSettled && !mActivity.isFinishing()) {
                    mMapSettled = false;
                    onMapUnsettled();
                }
            }
        });
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (!mMapSettled && !mActivity.isFinishing()) {
                    mMapSettled = true;
                    onMapSettled();
                }
            }
        });

        touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener() {
            @Override
            public void onTouch() {
                if (!mActivity.isFinishing()) {
                    onMapTouched();
                }
            }

            @Override
            public void onRelease() {
                if (!mActivity.isFinishing()) {
                    onMapReleased();
                }
            }
        });
    }

    public abstract void onMapTouched();

    public abstract void onMapReleased();

    public abstract void onMapUnsettled();

    public abstract void onMapSettled();
}
