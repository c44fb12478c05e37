/*
 * Gives empty bodies for the six listener callbacks, so a subclass overrides only the events it
 * needs.
 */
package com.taltenex.atomcoach.ui.expandablelayout

abstract class ExpandableLayoutListenerAdapter : ExpandableLayoutListener {
    override fun onAnimationStart() {}
    override fun onAnimationEnd() {}
    override fun onPreOpen() {}
    override fun onPreClose() {}
    override fun onOpened() {}
    override fun onClosed() {}
}
