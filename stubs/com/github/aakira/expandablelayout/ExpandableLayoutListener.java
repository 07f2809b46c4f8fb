/*
 * Stand-in for ExpandableLayoutListener of aakira's expandable-layout library
 * (com.github.aakira:expandable-layout), which Maven Central does not serve. Written for this
 * project from its callers; it holds only what they use.
 */
package com.github.aakira.expandablelayout;

/**
 * Told about each toggle of an {@link ExpandableLinearLayout}, in this order: onPreOpen or
 * onPreClose, onAnimationStart, onAnimationEnd, then onOpened or onClosed. A toggle that interrupts
 * a running one ends the first with onAnimationEnd alone.
 */
public interface ExpandableLayoutListener {

    void onAnimationStart();

    void onAnimationEnd();

    void onPreOpen();

    void onPreClose();

    void onOpened();

    void onClosed();
}
