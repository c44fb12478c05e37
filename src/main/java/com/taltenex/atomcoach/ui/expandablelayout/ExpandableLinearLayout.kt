/*
 * Opens and closes a LinearLayout by animating its layout height between 0 and its measured
 * content height. expand and collapse start a ValueAnimator that writes each frame into
 * layoutParams.height. When the animation ends, isExpanded is set, which swaps the final pixel
 * height for WRAP_CONTENT or 0. The listener gets onPreOpen or onPreClose first, then
 * onAnimationStart, then onAnimationEnd followed by onOpened or onClosed.
 */
package com.taltenex.atomcoach.ui.expandablelayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

/**
 * A LinearLayout that opens and closes its content by animating its height; closed until expanded.
 */
class ExpandableLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ExpandableLayout {

    /**
     * These fields are the values the no-argument expand, collapse and toggle use. setDuration and
     * setInterpolator change them.
     */
    private var duration = ExpandableLayout.DEFAULT_DURATION.toLong()
    private var interpolator: TimeInterpolator = LinearInterpolator()
    private var listener: ExpandableLayoutListener? = null

    override var isExpanded: Boolean = ExpandableLayout.DEFAULT_EXPANDED
        set(value) {
            field = value
            // layoutParams is null before the view is attached, so setting the value early only
            // stores it.
            layoutParams?.let { it.height = if (value) LayoutParams.WRAP_CONTENT else 0 }
            requestLayout()
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reassigning the value reruns the setter, so the stored state reaches the height once
        // layout params exist.
        isExpanded = isExpanded
    }

    override fun expand(duration: Long, interpolator: TimeInterpolator) {
        if (isExpanded) return
        listener?.onPreOpen()
        // Measuring with the parent's width as an upper bound and an unspecified height gives the
        // full content height, even while the view is at 0.
        measure(MeasureSpec.makeMeasureSpec((parent as? android.view.View)?.width ?: 0, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        animateHeight(0, measuredHeight, duration, interpolator, true)
    }

    override fun expand() = expand(duration, interpolator)

    override fun collapse(duration: Long, interpolator: TimeInterpolator) {
        if (!isExpanded) return
        listener?.onPreClose()
        animateHeight(height, 0, duration, interpolator, false)
    }

    override fun collapse() = collapse(duration, interpolator)

    override fun toggle(duration: Long, interpolator: TimeInterpolator) =
        if (isExpanded) collapse(duration, interpolator) else expand(duration, interpolator)

    override fun toggle() = toggle(duration, interpolator)

    override fun setDuration(duration: Int) {
        this.duration = duration.toLong()
    }

    override fun setInterpolator(interpolator: TimeInterpolator) {
        this.interpolator = interpolator
    }

    override fun setListener(listener: ExpandableLayoutListener) {
        this.listener = listener
    }

    private fun animateHeight(from: Int, to: Int, duration: Long, interpolator: TimeInterpolator, open: Boolean) {
        ValueAnimator.ofInt(from, to).apply {
            this.duration = duration
            this.interpolator = interpolator
            addUpdateListener {
                // The height is written directly each frame, so layoutParams must be non-null by
                // the time an animation runs.
                layoutParams.height = it.animatedValue as Int
                requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    listener?.onAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    isExpanded = open
                    listener?.onAnimationEnd()
                    if (open) listener?.onOpened() else listener?.onClosed()
                }
            })
            start()
        }
    }
}
