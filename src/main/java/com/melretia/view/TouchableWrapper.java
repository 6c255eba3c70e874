/*
 * A FrameLayout that tells one optional listener about each touch-down and touch-up passing
 * through it, then lets normal dispatch to its children go on unchanged.
 */
package com.melretia.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private TouchableWrapper.OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }


    /**
     * The callback runs before super dispatches, so the listener hears the event even when a child
     * consumes it; the return value is always super's, and every other action falls to default.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onTouchListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchListener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchListener.onRelease();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }

}
