package com.lordatia.militarymanphotosuit.ml_touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales and turns it with two. Each event first goes
 * to the wrapped listener; the touch is always consumed. Screen (raw) coordinates are used, so the
 * gesture stays steady while the view itself moves under the fingers.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private final View.OnTouchListener listener;
    private float lastX, lastY, lastDist, lastAngle;

    public MultiTouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        listener.onTouch(v, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                remember(event, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Restart from the fingers that stay down, so the view does not jump.
                remember(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                float x = lastX, y = lastY, dist = lastDist, angle = lastAngle;
                remember(event, -1);
                if (event.getPointerCount() > 1) {
                    if (dist > 0) {
                        v.setScaleX(v.getScaleX() * lastDist / dist);
                        v.setScaleY(v.getScaleY() * lastDist / dist);
                    }
                    v.setRotation(v.getRotation() + lastAngle - angle);
                } else {
                    v.setTranslationX(v.getTranslationX() + lastX - x);
                    v.setTranslationY(v.getTranslationY() + lastY - y);
                }
                break;
        }
        return true;
    }

    /** Stores the first finger's position and the distance and angle to the second, skipping one index. */
    private void remember(MotionEvent e, int skip) {
        int[] p = new int[2];
        int n = 0;
        for (int i = 0; i < e.getPointerCount() && n < 2; i++) {
            if (i != skip) p[n++] = i;
        }
        lastX = e.getRawX(p[0]);
        lastY = e.getRawY(p[0]);
        if (n == 2) {
            float dx = e.getRawX(p[1]) - lastX, dy = e.getRawY(p[1]) - lastY;
            lastDist = (float) Math.hypot(dx, dy);
            lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
    }
}
