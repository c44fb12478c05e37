/*
 * Declares the contract for a view that animates between expanded and collapsed states. Each of
 * expand, collapse and toggle has one overload that takes an explicit duration and interpolator
 * and one that takes neither.
 */
package com.taltenex.atomcoach.ui.expandablelayout

import android.animation.TimeInterpolator

interface ExpandableLayout {

    /**
     * SOURCE retention means the annotation is not kept in compiled classes.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Orientation

    fun expand(duration: Long, interpolator: TimeInterpolator)
    fun expand()
    fun collapse(duration: Long, interpolator: TimeInterpolator)
    fun collapse()
    fun toggle(duration: Long, interpolator: TimeInterpolator)
    fun toggle()
    /**
     * Takes an Int, while the explicit overloads take a Long duration.
     */
    fun setDuration(duration: Int)
    var isExpanded: Boolean
    fun setInterpolator(interpolator: TimeInterpolator)
    fun setListener(listener: ExpandableLayoutListener)

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        const val DEFAULT_DURATION = 300
        const val DEFAULT_EXPANDED = false
    }
}
