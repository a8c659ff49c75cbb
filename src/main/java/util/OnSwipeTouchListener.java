/*
 * Feeds every touch to a GestureDetector and reports a fling as a swipe only when it is mostly
 * horizontal, at least 100 px long and at least 100 px/s fast. Subclasses override the two empty
 * callbacks to act on it.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings on a view into onSwipeLeft / onSwipeRight. Touches still reach the view.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector detector;

    public OnSwipeTouchListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // The down event can be null when the detector did not see the start of the
                // gesture, and such a fling is ignored.
                if (down == null) return false;
                float dx = up.getX() - down.getX();
                // For example, dx 150, dy 40 and velocity 300 pass and call onSwipeRight. dx 150
                // with dy 200 counts as vertical, and dx -80 is too short.
                if (Math.abs(dx) <= Math.abs(up.getY() - down.getY()) || Math.abs(dx) < SWIPE_DISTANCE
                        || Math.abs(velocityX) < SWIPE_VELOCITY) {
                    return false;
                }
                if (dx > 0) onSwipeRight();
                else onSwipeLeft();
                return true;
            }
        });
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        // False is returned even after a swipe, so the same fling also reaches the view's own
        // handling.
        return false;
    }
}
