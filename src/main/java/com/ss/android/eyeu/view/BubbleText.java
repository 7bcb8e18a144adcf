package com.ss.android.eyeu.view;

/**
 * The date that the fast scroller's bubble shows for a position.
 */
public class BubbleText {
    /**
     * The three fields are joined with spaces in the bubble.
     */
    public String day;
    public String month;
    public String year;
}
