package com.melretia.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose map view sits in a TouchableWrapper, so a listener learns when a finger
 * goes down on the map and when it is lifted.
 */
public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper mTouchableWrapper = null;
    private TouchableWrapper.OnTouchListener mOnTouchListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mTouchableWrapper = new TouchableWrapper(inflater.getContext());
        mTouchableWrapper.addView(mapView);
        mTouchableWrapper.setTouchListener(mOnTouchListener);
        return mTouchableWrapper;
    }

    /** Kept for a wrapper made later, so it may be set before the view exists. */
    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
        if (mTouchableWrapper != null) {
            mTouchableWrapper.setTouchListener(onTouchListener);
        }
    }
}
