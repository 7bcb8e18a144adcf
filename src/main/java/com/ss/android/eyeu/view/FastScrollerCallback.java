package com.ss.android.eyeu.view;

/**
 * Fast scroller callback
 */

public interface FastScrollerCallback{
    /**
     * Define the content of bubble to show for the given position.
     */
    BubbleText adjust(BubbleText bubbleText, int currentY);

    /**
     * Sent through setHandleState as a touch on the handle starts, moves and ends.
     */
    enum HandleState{
        /**
         * fired when motion event is down
         */
        DOWN,

        /**
         * fired when the handle is dragging
         */
        DRAG,

        /**
         * fired when motion event is up
         */
        UP
    }
    void setHandleState( HandleState state);

}
