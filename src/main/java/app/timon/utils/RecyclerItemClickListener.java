/*
 * Turns a quick tap on a RecyclerView row into a callback that carries the row view and its
 * adapter position. Every touch the list sees passes through onInterceptTouchEvent first. Only
 * when the gesture detector reports a finished single tap over a row does it call the listener and
 * keep the event.
 */
package app.timon.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Reports a tap on a list row with the row's position. */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    public interface OnItemTapListener {
        void onItemTap(View view, int position);
    }

    private final OnItemTapListener listener;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, OnItemTapListener listener) {
        this.listener = listener;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Because of &&, the detector is fed only while a row lies under the finger.
        if (child != null && detector.onTouchEvent(e)) {
            // Returning true claims the event for this listener. getChildAdapterPosition can give
            // RecyclerView.NO_POSITION for a row that is being removed.
            listener.onItemTap(child, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
