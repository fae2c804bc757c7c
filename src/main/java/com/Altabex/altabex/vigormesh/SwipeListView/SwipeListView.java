/*
 * Extends ListView so that a row's front view can be swiped aside. A touch is recorded at
 * ACTION_DOWN by startGesture. checkSwipeStart then decides between a horizontal swipe and a
 * vertical scroll, moveFrontView follows the finger, and releaseFrontView settles the row open or
 * closed. openedPosition and openedToRight record the one open row, and the touch handling, the
 * animations and recycle() all share them. Any change or invalidation of the adapter's data clears
 * that state through the data set observer.
 */
package com.Altabex.altabex.vigormesh.SwipeListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Altabex.altabex.vigormesh.R;

/**
 * ListView whose rows slide aside on a horizontal swipe. Each row holds a front view (id front)
 * over its back view; a swipe translates the front view, and a row released past a quarter of its
 * width stays open by half its width, showing the back view. One row is open at a time.
 */
public class SwipeListView extends ListView {

    /**
     * The only action value this class passes to onStartOpen.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;

    /**
     * Duration in milliseconds of both the open and the close animation.
     */
    private static final long ANIMATION_TIME = 200;

    private BaseSwipeListViewListener swipeListViewListener;
    /**
     * Pixel distance a finger must move before a gesture stops being a tap and becomes a swipe or
     * a scroll; read once from the device's ViewConfiguration.
     */
    private final int touchSlop;

    // the open row, if any, and the side it is open to
    private int openedPosition = INVALID_POSITION;
    /**
     * Only meaningful while openedPosition holds a valid position.
     */
    private boolean openedToRight = false;

    // the gesture in progress
    private float downX;
    private float downY;
    /**
     * downFrontView is null when the touch hit no row, or a row without a front view.
     * checkSwipeStart then refuses a swipe, and clickRow ignores the tap.
     */
    private int downPosition = INVALID_POSITION;
    private View downFrontView;
    /**
     * Set by checkSwipeStart for the current gesture and cleared at the next ACTION_DOWN. swiping
     * is also cleared at ACTION_UP or ACTION_CANCEL and by listChanged.
     */
    private boolean swiping = false;
    private boolean scrolling = false;

    /**
     * Both callbacks clear the open row, because after a data change a position may stand for a
     * different item.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            listChanged();
        }

        @Override
        public void onInvalidated() {
            listChanged();
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Scaled to the screen density, so the threshold is the same physical distance on every
        // device.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener swipeListViewListener) {
        this.swipeListViewListener = swipeListViewListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detach from the old adapter first, so its later changes no longer reset this list.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(dataSetObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Also runs for a null adapter, so a new adapter never starts with a row still marked
        // open.
        listChanged();
    }

    /**
     * Called by the adapter's getView for every row it hands out, so a reused row view shows the
     * open or closed state of the position it now stands for.
     */
    public void recycle(View convertView, int position) {
        // A row layout without a front view has no translation to restore.
        View front = convertView.findViewById(R.id.front);
        if (front == null) {
            return;
        }
        // Stops an animation left from the view's previous position; otherwise it would finish at
        // that position's offset.
        front.animate().cancel();
        if (position == openedPosition) {
            // A reused view for the open row is placed at half its width. For example, a 400 px
            // front view open to the left gets translationX -200.
            front.setTranslationX(openedToRight ? openOffset(front) : -openOffset(front));
        } else {
            front.setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The list sees ACTION_DOWN here before any child. If no child takes it,
                // onTouchEvent records the same point again, and the second closeOpenedRow is
                // skipped because the first already cleared openedPosition.
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // a child took the touch: take it over once it turns into a horizontal swipe
                if (checkSwipeStart(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that ends while still in intercept mode never swiped on the list, so
                // the flag is only cleared.
                swiping = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // True only on the move that first turns the gesture into a swipe. The cancel copy
                // ends the list's own press or scroll handling exactly once.
                if (!swiping && checkSwipeStart(ev)) {
                    // the list had the touch: cancel its press and scroll handling
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    // The offset is measured from the down point; moveFrontView adds the open
                    // offset for an already open row.
                    moveFrontView(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    releaseFrontView();
                    return true;
                }
                // A tap needs both axes to stay within touchSlop and no scroll to have been
                // decided.
                if (!scrolling && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    clickRow(ev.getX());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    releaseFrontView();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        scrolling = false;
        // pointToPosition gives INVALID_POSITION over empty space, and frontViewAt then returns
        // null.
        downPosition = pointToPosition((int) downX, (int) downY);
        downFrontView = frontViewAt(downPosition);

        // touching any other row closes the open one
        if (openedPosition != INVALID_POSITION && downPosition != openedPosition) {
            // Touching the open row itself keeps it open, so it can still be dragged back or
            // tapped.
            closeOpenedRow();
        }
    }

    /**
     * True once the gesture has become a horizontal swipe on a row; a gesture that first moved
     * vertically stays a scroll.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        // Once a swipe has been decided, every later move of the gesture reports true.
        if (swiping) {
            return true;
        }
        if (scrolling || downFrontView == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // The vertical test runs first, so ties go to scrolling. With a slop of 16, dx = dy = 20
        // becomes a scroll.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
            scrolling = true;
            return false;
        }
        // With a slop of 16, dx = 30 and dy = 5 start a swipe; dx = 10 and dy = 5 decide nothing
        // yet.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            swiping = true;
            // keep the swipe from being taken over by a parent
            getParent().requestDisallowInterceptTouchEvent(true);
            // Stops any running open or close animation so it does not fight the finger.
            downFrontView.animate().cancel();
            if (swipeListViewListener != null) {
                // The opening side is the sign of the first horizontal movement: positive dx means
                // right.
                if (downPosition == openedPosition) {
                    swipeListViewListener.onStartClose(downPosition, openedToRight);
                } else {
                    swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, dx > 0);
                }
            }
            return true;
        }
        return false;
    }

    private void moveFrontView(float dx) {
        float start = 0;
        // A drag on the open row continues from where the row rests. For a 400 px row open to the
        // right, start is 200 and dx = -50 gives 150.
        if (downPosition == openedPosition) {
            start = openedToRight ? openOffset(downFrontView) : -openOffset(downFrontView);
        }
        float width = downFrontView.getWidth();
        // Clamps the translation to [-width, width], so the front view never moves further than
        // its own width.
        float x = Math.max(-width, Math.min(width, start + dx));
        downFrontView.setTranslationX(x);
        if (swipeListViewListener != null) {
            swipeListViewListener.onMove(downPosition, x);
        }
    }

    /**
     * A row let go past a quarter of its width opens to that side, otherwise it closes.
     */
    private void releaseFrontView() {
        float x = downFrontView.getTranslationX();
        // For a 400 px row, a release beyond 100 px either way opens it, and 100 or less closes
        // it.
        if (Math.abs(x) > downFrontView.getWidth() / 4f) {
            openRow(downPosition, downFrontView, x > 0);
        } else {
            closeRow(downPosition, downFrontView);
        }
    }

    private void clickRow(float x) {
        // A tap on empty space, or on a row without a front view, is ignored.
        if (downPosition == INVALID_POSITION || downFrontView == null) {
            return;
        }
        // On a closed row, any tap counts as a front view tap.
        if (downPosition != openedPosition) {
            if (swipeListViewListener != null) {
                swipeListViewListener.onClickFrontView(downPosition);
            }
            return;
        }
        // an open row: the front view has moved aside, the rest shows the back view
        View row = getChildAt(downPosition - getFirstVisiblePosition());
        // x is in list coordinates, so the front view's span is rebuilt from the row's left edge,
        // its offset inside the row and its translation. For example, row left 0, inset 16 and
        // translation 200 with a 400 px width give the span 216 to 616.
        float frontLeft = row.getLeft() + frontLeftInRow(row, downFrontView) + downFrontView.getTranslationX();
        float frontRight = frontLeft + downFrontView.getWidth();
        if (x >= frontLeft && x < frontRight) {
            if (swipeListViewListener != null) {
                swipeListViewListener.onStartClose(downPosition, openedToRight);
                swipeListViewListener.onClickFrontView(downPosition);
            }
            // Tapping the visible part of the open front view closes the row.
            closeRow(downPosition, downFrontView);
        } else if (swipeListViewListener != null) {
            // Any other point of the open row lies over the exposed back view.
            swipeListViewListener.onClickBackView(downPosition);
        }
    }

    private void openRow(final int position, View front, final boolean toRight) {
        // Closing the previous row first keeps at most one row open.
        if (openedPosition != INVALID_POSITION && openedPosition != position) {
            closeOpenedRow();
        }
        // The state is set before the animation ends, so a touch during the animation already sees
        // the row as open.
        openedPosition = position;
        openedToRight = toRight;
        front.animate().translationX(toRight ? openOffset(front) : -openOffset(front))
                .setDuration(ANIMATION_TIME)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // onOpened fires only when the slide has finished.
                        if (swipeListViewListener != null) {
                            swipeListViewListener.onOpened(position, toRight);
                        }
                    }
                });
    }

    private void closeRow(final int position, View front) {
        // An open row closes from its recorded side; a row that was only dragged closes from the
        // side its translation shows.
        final boolean fromRight = (position == openedPosition) ? openedToRight : front.getTranslationX() > 0;
        // Only a row that was open reports onClosed; a drag released short of a quarter springs
        // back silently.
        final boolean wasOpen = position == openedPosition;
        if (wasOpen) {
            // Cleared at once, so a touch during the close animation already treats the row as
            // closed.
            openedPosition = INVALID_POSITION;
        }
        front.animate().translationX(0)
                .setDuration(ANIMATION_TIME)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (wasOpen && swipeListViewListener != null) {
                            swipeListViewListener.onClosed(position, fromRight);
                        }
                    }
                });
    }

    private void closeOpenedRow() {
        int position = openedPosition;
        // frontViewAt is null while the open row is scrolled off screen.
        View front = frontViewAt(position);
        if (swipeListViewListener != null) {
            swipeListViewListener.onStartClose(position, openedToRight);
        }
        if (front != null) {
            closeRow(position, front);
        } else {
            // the row is off screen; recycle() shows it closed when it comes back
            openedPosition = INVALID_POSITION;
            if (swipeListViewListener != null) {
                swipeListViewListener.onClosed(position, openedToRight);
            }
        }
    }

    private void listChanged() {
        // Also drops the gesture in progress, whose row may no longer exist.
        openedPosition = INVALID_POSITION;
        swiping = false;
        downPosition = INVALID_POSITION;
        downFrontView = null;
        if (swipeListViewListener != null) {
            swipeListViewListener.onListChanged();
        }
    }

    private View frontViewAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        // Child views exist only for visible rows, so any other position gives null here.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        return row.findViewById(R.id.front);
    }

    private float frontLeftInRow(View row, View front) {
        float left = 0;
        View v = front;
        // Adds the left offsets of the front view and each parent up to the row. It stops at null
        // if the front view is not inside the row.
        while (v != null && v != row) {
            left += v.getLeft();
            v = (View) v.getParent();
        }
        return left;
    }

    private float openOffset(View front) {
        // Open rows rest at half their width: a 400 px front view moves 200 px.
        return front.getWidth() / 2f;
    }
}
