/*
 * Turns raw touches on a RecyclerView into item click and long-press callbacks.
 * onInterceptTouchEvent feeds each event to a GestureDetector and reports a click for the child
 * under the touch when the detector sees a single tap. Long presses come through the detector's
 * onLongPress, which finds the child itself. Intercept always returns false, so scrolling still
 * works normally.
 */
package global.proverbs.naxr.com.worldproverbs.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ProverbListFragment.ItemClickListener listener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ProverbListFragment.ItemClickListener listener) {
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap, which onInterceptTouchEvent
                // turns into onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
