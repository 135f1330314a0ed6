/*
 * Takes over touches of a drag-and-drop list. A press on the right quarter sets a, and while a is
 * set each event is handled here instead of by the parent list. A press stores the row under the
 * finger in b and a vertical offset in d, and moves pass y to a(y). Any other action clears a,
 * stores the row under the release point in c, and calls f.a(b, c) when f is set and both rows are
 * valid.
 */
package com.fenrovex.urc.remote.activity.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ericharlow.DragNDrop.DragNDropListView;

public class ActionListView extends DragNDropListView {
    public ActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true in drag mode, so those events are reported as consumed.
        boolean handled = true;
        
        final int action = event.getAction();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // A touch on the right quarter of the list starts a drag
        if (action == MotionEvent.ACTION_DOWN && x > getWidth()*3/4) {
            a = true;
        }
         
        if (!a) {
            handled = super.onTouchEvent(event);
        }
        else {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                    b = pointToPosition(x, y);
                    
                    if (b != INVALID_POSITION) {
                        // pointToPosition gives an adapter position, so subtracting the first
                        // visible position yields the child index.
                        final int currentChild = b - getFirstVisiblePosition();
                        View currentView = getChildAt(currentChild);
                        
                        /**
                         * Compute the offset needed to move the view around
                         */
                        d = y - currentView.getTop();
                        d -= ((int) event.getRawY()) - y;
                        
                        a(currentChild, y);
                        a(y);
                    }
                    break;

            case MotionEvent.ACTION_MOVE:
                    a(y);
                    break;
                    
            // Covers release and cancel alike, ending drag mode.
            default:
                    a = false;
                    c = pointToPosition(x, y);
                    b(b - getFirstVisiblePosition());                    

                    if (f != null && b != INVALID_POSITION && c != INVALID_POSITION) {
                        f.a(b, c);
                    }
                    break;
            }
        }
        
        return handled;
    }    
}
