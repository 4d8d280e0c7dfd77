/*
 * A Gallery that does not scroll from flings, and takes touches away from its children only for
 * horizontal drags past the system touch slop. Vertical drags are left to the children.
 */
package com.evrara.apm.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Gallery;

public class APMGallery extends Gallery {

    private final int touchSlop;
    private float lastX;
    private float lastY;

    public APMGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Returning false drops the fling, so a swipe does not scroll the gallery on with
        // momentum.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The gallery's own touch handling sees the down event, so it has the start point if
            // it later intercepts the move.
            this.onTouchEvent(event);
            lastX = event.getX();
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            final float x = event.getX();
            final float y = event.getY();
            final float xDiff = Math.abs(x - lastX);
            final float yDiff = Math.abs(y - lastY);
            // A mostly vertical move past the touch slop is not intercepted
            if (yDiff > xDiff && yDiff > touchSlop) return false;
            // Example with slop 16: a move of dx 20, dy 5 is intercepted, while dx 10, dy 30 was
            // already released by the check above.
            if (xDiff > touchSlop) return true;
        }
        return false;
    }
}
