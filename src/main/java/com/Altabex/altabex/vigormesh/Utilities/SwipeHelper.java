/*
 * Lets a RecyclerView row be swiped left to uncover buttons drawn beneath it, with subclasses
 * supplying the buttons through instantiateUnderlayButton. During a swipe, onChildDraw builds and
 * caches that position's buttons, limits the row's travel to their total width and paints them.
 * onSwiped then records the open row in swipedPos and keeps its buttons. A touch listener passes
 * taps inside the open row to a GestureDetector, which finds the button under the finger. A touch
 * outside queues the row in recoverQueue to be rebound.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Adapter position of the open row, or -1 for none; the touch listener ignores every event
     * while it is negative.
     */
    private int swipedPos = -1;
    /**
     * Returned by getSwipeThreshold and reset in onSwiped from the button count.
     */
    private float swipeThreshold = 0.5f;
    /**
     * Buttons built in onChildDraw, keyed by adapter position. instantiateUnderlayButton therefore
     * runs once per position until onSwiped empties the map.
     */
    private Map<Integer, List<UnderlayButton>> buttonsBuffer;
    /**
     * Positions waiting for notifyItemChanged; the add override below rejects a position already
     * queued, so each is rebound once per drain.
     */
    private Queue<Integer> recoverQueue;

    private RecyclerView recyclerView;
    /**
     * Buttons of the open row, searched on each confirmed single tap.
     */
    private List<UnderlayButton> buttons;
    private GestureDetector gestureDetector;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // Event coordinates are relative to the RecyclerView, the same space as each
            // clickRegion built from the item's edges; the first button hit takes the tap.
            for (UnderlayButton button : buttons) {
                if (button.onClick(e.getX(), e.getY()))
                    break;
            }

            return true;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            if (swipedPos < 0) return false;
            // Raw screen coordinates match getGlobalVisibleRect, which is also in screen space;
            // only the vertical band of the row is tested.
            Point point = new Point((int) e.getRawX(), (int) e.getRawY());

            RecyclerView.ViewHolder swipedViewHolder =  recyclerView.findViewHolderForAdapterPosition(swipedPos);
            View swipedItem = swipedViewHolder.itemView;
            Rect rect = new Rect();
            swipedItem.getGlobalVisibleRect(rect);

            if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_MOVE) {
                // Inside the open row the event goes to the gesture detector. Outside it, the row
                // is queued, swipedPos is cleared and the queue is drained, which rebinds the row.
                if (rect.top < point.y && rect.bottom > point.y)
                    gestureDetector.onTouchEvent(e);
                else {
                    recoverQueue.add(swipedPos);
                    swipedPos = -1;
                    recoverSwipedItem();
                }
            }
            // Returning false leaves every event for the RecyclerView and ItemTouchHelper to
            // handle as well.
            return false;
        }
    };

    /**
     * Pixels, since onChildDraw and drawButtons use it directly with the pixel dX.
     */
    public static final int BUTTON_WIDTH = 140;
    
    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // No drag directions, and left is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);

        this.recyclerView = recyclerView;
        this.buttons = new ArrayList<>();
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.recyclerView.setOnTouchListener(onTouchListener);
        buttonsBuffer = new HashMap<>();
        recoverQueue = new LinkedList<Integer>() {

            @Override
            public boolean add(Integer o) {
                if (contains(o))
                    return false;
                else
                    return super.add(o);
            }
        };
        attachSwipe();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dragging is disabled, so no move is accepted.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        int pos = viewHolder.getAdapterPosition();
        
        // Swiping a different row queues the previously open one to be rebound; a -1 entry is
        // skipped by recoverSwipedItem.
        int currentPos = swipedPos;
        if (currentPos != pos)
            recoverQueue.add(swipedPos);
        
        swipedPos = pos;

        // onChildDraw has usually cached this row's buttons during the swipe. The map is then
        // emptied so the next swipe of any row builds fresh buttons.
        if (buttonsBuffer.containsKey(swipedPos))
            buttons = buttonsBuffer.get(swipedPos);
        else
            buttons.clear();

        buttonsBuffer.clear();
        // For example, two buttons give 0.5 × 2 × 140 = 140, and no buttons give 0.
        swipeThreshold = 0.5f * buttons.size() * BUTTON_WIDTH;

        recoverSwipedItem();
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        return swipeThreshold;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {

        // A tenth of the default minimum fling speed, so a slow flick already counts as a swipe.
        return 0.1f * defaultValue;
    }

    @Override
    public float getSwipeVelocityThreshold(float defaultValue) {

        // Raises the fling-speed cap ItemTouchHelper uses when judging a swipe to five times the
        // default.
        return 5.0f * defaultValue;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        View itemView = viewHolder.itemView;

        // A negative position means the holder has lost its adapter position. It is stored, and
        // the method returns before super, so the row is neither moved nor given buttons.
        if (pos < 0) {
            swipedPos = pos;
            return;
        }

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Only leftward movement draws buttons; rightward movement falls straight through to
            // super.
            if (dX < 0) {
                List<UnderlayButton> buffer = new ArrayList<>();

                if (!buttonsBuffer.containsKey(pos)) {
                    instantiateUnderlayButton(viewHolder, buffer);
                    buttonsBuffer.put(pos, buffer);
                } else
                    buffer= buttonsBuffer.get(pos);

                // Maps finger travel onto the button strip. With a 1080 px row, two buttons and dX
                // -540, dX becomes -540 × 280 / 1080 = -140, so a full-width swipe uncovers
                // exactly 280 px.
                dX = dX * buffer.size() * BUTTON_WIDTH / itemView.getWidth();

                drawButtons(c, itemView, buffer, pos, dX);
            }
        }
        // super moves the row by the scaled dX, uncovering the buttons just painted.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * notifyItemChanged makes the adapter rebind each queued row so it is redrawn; entries of -1
     * are dropped.
     */
    private synchronized void recoverSwipedItem() {

        while (!recoverQueue.isEmpty()) {
            int pos = recoverQueue.poll();
            if (pos > -1) {
                recyclerView.getAdapter().notifyItemChanged(pos);
            }
        }
    }
    
    /**
     * Splits the uncovered width evenly and places buttons from the right edge leftward, so the
     * first list entry is rightmost. For example, dX -140 with two buttons gives two 70 px slots.
     */
    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buffer, int pos, float dX) {

        float right = itemView.getRight();
        float width = (-1 * dX) / buffer.size();

        for (UnderlayButton button : buffer) {
            float left = right - width;
            button.onDraw(
                    c,
                    new RectF(
                            left,
                            itemView.getTop(),
                            right,
                            itemView.getBottom()
                    ),
                    pos
            );

            right = left;
        }
    }
    
    public void attachSwipe() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
    

    /**
     * A filled rectangle with centred white text; it keeps the rectangle and position from its
     * last draw so a tap can be matched to it.
     */
    public static class UnderlayButton {
        
        private String text;
        private int imageResId;
        private int color;
        private int pos;
        private RectF clickRegion;
        private UnderlayButtonClickListener clickListener;
        
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        /**
         * Returns false until onDraw has set a region. A hit passes the position from the last
         * onDraw to the listener.
         */
        public boolean onClick(float x, float y) {

            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }

            return false;
        }
        
        public void onDraw(Canvas c, RectF rect, int pos) {
            Paint p = new Paint();
        
            // Draw background
            p.setColor(color);
            c.drawRect(rect, p);

            // Draw Text
            p.setColor(Color.WHITE);

            Rect r = new Rect();
            float height = rect.height();
            float width = rect.width();
            // Text size is a quarter of the slot's shorter side.
            p.setTextSize(Math.min(width,height)/4.0f);
            p.setTextAlign(Paint.Align.LEFT);
            p.getTextBounds(text, 0, text.length(), r);

            // getTextBounds measures from the baseline origin, so subtracting r.left and r.bottom
            // centres the visible text rather than its origin.
            float x = width/2f - r.width()/2f - r.left;
            float y = height/2f + r.height()/2f - r.bottom;
            c.drawText(text, rect.left + x, rect.top + y, p);

            // Reset on every draw, so the click region follows the row as it slides.
            clickRegion = rect;
            this.pos = pos;
        }
        
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * Called from onChildDraw when a position is swiped left and has no cached buttons. Buttons
     * added first are drawn furthest right.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);
    
}
