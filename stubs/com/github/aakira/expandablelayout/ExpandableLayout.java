/*
 * Stand-in for ExpandableLayout of aakira's expandable-layout library
 * (com.github.aakira:expandable-layout), which Maven Central does not serve. Written for this
 * project from its callers; it holds only what they use.
 */
package com.github.aakira.expandablelayout;

/**
 * A view that can be opened and closed.
 */
public interface ExpandableLayout {

    /**
     * Opens the layout when it is closed and closes it when it is open.
     */
    void toggle();
}
