package com.fenberio.backgrounderaser.d;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the view it is set on with one finger and scales it with two, through the view's
 * translation and scale.
 */
public class TouchHandler implements View.OnTouchListener {
    private float lastX, lastY;
    private float startDistance, startScale;
    private boolean scaling;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates, because the view's own coordinates move with the view.
                lastX = event.getRawX();
                lastY = event.getRawY();
                scaling = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startDistance = screenDistance(v, event);
                    startScale = v.getScaleX();
                    scaling = startDistance > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling) {
                    if (event.getPointerCount() >= 2) {
                        float scale = startScale * screenDistance(v, event) / startDistance;
                        v.setScaleX(scale);
                        v.setScaleY(scale);
                    }
                } else {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            default:
                // A pinch ends only when the last finger lifts, so that the finger left on the
                // screen does not make the view jump.
                break;
        }
        return true;
    }

    /** The distance between the first two fingers on the screen (the event's is in the view's scale). */
    private static float screenDistance(View v, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * v.getScaleX();
    }
}
