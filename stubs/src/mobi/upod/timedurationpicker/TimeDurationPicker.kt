// Small replacement for TimeDurationPicker of the time-duration-picker library
// (mobi.upod.timedurationpicker), written for this project from its callers: a view with a picker
// for each time unit in use (hours, minutes, seconds) whose value is a duration in milliseconds.
package mobi.upod.timedurationpicker

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

class TimeDurationPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val hours = unit("h")
    private val minutes = unit("m")
    private val seconds = unit("s")
    private var timeUnits = HH_MM_SS

    init {
        gravity = Gravity.CENTER
    }

    /** The duration in milliseconds; the leading unit takes up to 99, the others up to 59. */
    var duration: Long
        get() = ((hours.value * 60L + minutes.value) * 60L + seconds.value) * 1000L
        set(value) {
            val totalSeconds = value / 1000
            val h = if (timeUnits == MM_SS) 0L else totalSeconds / 3600
            val m = (totalSeconds - h * 3600) / 60
            hours.value = h.coerceAtMost(hours.maxValue.toLong()).toInt()
            minutes.value = m.coerceAtMost(minutes.maxValue.toLong()).toInt()
            seconds.value = if (timeUnits == HH_MM) 0 else (totalSeconds % 60).toInt()
        }

    /** Shows the units of [units] (HH_MM_SS, HH_MM or MM_SS), keeping the duration. */
    fun setTimeUnits(units: Int) {
        val current = duration
        timeUnits = units
        (hours.parent as View).visibility = if (units == MM_SS) View.GONE else View.VISIBLE
        (seconds.parent as View).visibility = if (units == HH_MM) View.GONE else View.VISIBLE
        hours.maxValue = 99
        minutes.maxValue = if (units == MM_SS) 99 else 59
        duration = current
    }

    private fun unit(label: String): NumberPicker {
        val picker = NumberPicker(context).apply {
            minValue = 0
            maxValue = 59
            setFormatter { String.format("%02d", it) }
        }
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(picker)
            addView(TextView(context).apply {
                text = label
                setPadding(8, 0, 16, 0)
            })
        })
        return picker
    }

    companion object {
        const val HH_MM_SS = 0
        const val HH_MM = 1
        const val MM_SS = 2
    }
}
