// Small replacement for the AnimatedRecyclerView library (com.mlsdev.animatedrv), written for this
// project from its callers: a RecyclerView that lists its items vertically unless the layout names
// another layout manager, and whose items fade and slide in when the list is laid out or when
// scheduleLayoutAnimation() is called.
package com.mlsdev.animatedrv

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LayoutAnimationController
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AnimatedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        if (layoutManager == null) {
            layoutManager = LinearLayoutManager(context)
        }
        val itemAnimation = AnimationSet(true).apply {
            addAnimation(AlphaAnimation(0f, 1f))
            addAnimation(
                TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f
                )
            )
            duration = 300
        }
        layoutAnimation = LayoutAnimationController(itemAnimation, 0.15f)
    }
}
