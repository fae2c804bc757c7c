package com.Altabex.altabex.vigormesh.SwipeListView;

/**
 * Callbacks of SwipeListView, each empty here so a listener overrides only what it needs.
 * Positions are adapter positions.
 */
public class BaseSwipeListViewListener {

    /**
     * A row has slid open; toRight is true when its front view moved to the right.
     */
    public void onOpened(int position, boolean toRight) {
    }

    /**
     * A row has slid back closed; fromRight is true when it had been open to the right.
     */
    public void onClosed(int position, boolean fromRight) {
    }

    /**
     * The adapter was set or its data changed; every row is closed again.
     */
    public void onListChanged() {
    }

    /**
     * The front view of the swiped row is now at x (its horizontal translation).
     */
    public void onMove(int position, float x) {
    }

    /**
     * A swipe started on a closed row; action is SwipeListView.SWIPE_ACTION_REVEAL and right is
     * true when the swipe goes to the right.
     */
    public void onStartOpen(int position, int action, boolean right) {
    }

    /**
     * A swipe or tap started closing an open row; right is true when it was open to the right.
     */
    public void onStartClose(int position, boolean right) {
    }

    /**
     * A row's front view was tapped.
     */
    public void onClickFrontView(int position) {
    }

    /**
     * The uncovered part of an open row's back view was tapped.
     */
    public void onClickBackView(int position) {
    }

    /**
     * Rows were removed from the list, positions given largest first. SwipeListView only reveals
     * rows and never removes one itself, so it does not call this.
     */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
