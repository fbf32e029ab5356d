/*
 * onTouch follows one gesture on the row: the down event records the finger's screen x and the
 * view's offset, moves shift the slide view once past the touch slop, and the up event snaps it
 * fully open or back to zero. Opening registers mOutsideTouch on the list so the next touch
 * elsewhere closes the row; closing removes it.
 */
package ie.welvitec.welvitec_android.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping the row's slide view left moves it aside to reveal the delete button under it; a swipe
 * right, a tap on the row, or a touch anywhere else in the list moves it back.
 */
public class SlideTouchListener implements View.OnTouchListener {

    private final View mSlideView;
    private final View mDeleteButton;
    private final RecyclerView mRecyclerView;
    private final int mTouchSlop;
    private float mDownX;
    private float mStartTranslation;

    /** Closes the row on a touch in the list outside the delete button. */
    private final RecyclerView.OnItemTouchListener mOutsideTouch = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN && !isOnDeleteButton(e)) {
                close();
            }
            // Returning false leaves the touch to the list, so a tap elsewhere closes the row and
            // still acts normally.
            return false;
        }
    };

    public SlideTouchListener(int position, View slideView, View deleteButton, RecyclerView recyclerView, Context context) {
        mSlideView = slideView;
        mDeleteButton = deleteButton;
        mRecyclerView = recyclerView;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mStartTranslation = mSlideView.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(dx) > mTouchSlop) {
                    // Once the drag passes the slop the list is told not to intercept, so it
                    // cannot take the gesture away to scroll mid-slide.
                    mRecyclerView.requestDisallowInterceptTouchEvent(true);
                    // Clamped to between minus revealWidth and 0: e.g. a 120 px button, start 0
                    // and dx -200 gives -120; dx +50 gives 0.
                    mSlideView.setTranslationX(Math.max(-revealWidth(), Math.min(0, mStartTranslation + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a net left swipe beyond the slop opens; a right swipe, a short move or a
                // tap closes, even when the row was open.
                if (dx < -mTouchSlop) {
                    open();
                } else {
                    close();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mSlideView.setTranslationX(mStartTranslation);
                return true;
            default:
                return false;
        }
    }

    private void open() {
        mSlideView.setTranslationX(-revealWidth());
        // Removing before adding keeps a single copy registered if open runs twice.
        mRecyclerView.removeOnItemTouchListener(mOutsideTouch);
        mRecyclerView.addOnItemTouchListener(mOutsideTouch);
    }

    private void close() {
        mSlideView.setTranslationX(0);
        mRecyclerView.removeOnItemTouchListener(mOutsideTouch);
    }

    private float revealWidth() {
        // Before layout the button width is 0, so a quarter of the row is used; e.g. a 400 px row
        // slides 100 px.
        return mDeleteButton.getWidth() > 0 ? mDeleteButton.getWidth() : mSlideView.getWidth() / 4f;
    }

    private boolean isOnDeleteButton(MotionEvent e) {
        int[] at = new int[2];
        mDeleteButton.getLocationOnScreen(at);
        float x = e.getRawX() - at[0];
        float y = e.getRawY() - at[1];
        return x >= 0 && y >= 0 && x < mDeleteButton.getWidth() && y < mDeleteButton.getHeight();
    }
}
