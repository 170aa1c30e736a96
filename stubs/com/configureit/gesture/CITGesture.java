package com.configureit.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the app-builder framework's gesture listener, which no registry serves: a touch
 * listener that reports a single tap on its view to singleFingerTap.
 */
public abstract class CITGesture implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private View touchedView;

    public CITGesture(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                singleFingerTap(touchedView);
                return true;
            }
        });
    }

    public abstract void singleFingerTap(View view);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touchedView = view;
        return gestureDetector.onTouchEvent(event);
    }
}
