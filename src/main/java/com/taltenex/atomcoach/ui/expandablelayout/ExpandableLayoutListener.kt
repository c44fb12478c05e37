package com.taltenex.atomcoach.ui.expandablelayout

/**
 * Events of an ExpandableLayout: the animation bounds, and the moments before and after it opens or
 * closes.
 */
interface ExpandableLayoutListener {
    fun onAnimationStart()
    fun onAnimationEnd()
    fun onPreOpen()
    fun onPreClose()
    fun onOpened()
    fun onClosed()
}
