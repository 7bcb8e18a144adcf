package com.ss.android.eyeu.view;

/**
 * Fast scroller callback
 */

public interface FastScrollerCallback{
    /**
     * Define the content of bubble to show for the given position.
     */
    BubbleText getTextToShowInBubble(BubbleText bubbleText, int pos);

    /**
     * Sent through onHandleStateChanged as a touch on the handle starts, moves and ends.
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
    void onHandleStateChanged( HandleState state);

}
