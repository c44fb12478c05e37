/*
 * Builds a time-picker dialog whose wheels are limited to a time range, and reports the confirmed
 * pick through a callback. Builder writes straight into a new instance's private fields.
 * onCreateDialog reads those fields when the framework creates the dialog, so every setter must
 * run before the dialog is shown. The minute wheel's bounds are recomputed whenever the hour wheel
 * changes. Cancel closes the dialog without calling the listener.
 */
package com.taltenex.atomcoach.util

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.akexorcist.snaptimepicker.TimeRange
import com.akexorcist.snaptimepicker.TimeValue

/**
 * Dialog for picking an hour and a minute inside a selectable range. With full time off only the
 * minutes are picked and the hour is the range's start hour. OK hands the pick to the listener.
 * Built with Builder.
 */
class SnapTimePickerDialog : DialogFragment() {

    /**
     * A resource id of zero means unset, and onCreateDialog then skips that text or color.
     */
    private var titleRes = 0
    private var prefixRes = 0
    private var suffixRes = 0
    private var themeColorRes = 0
    private var titleColorRes = 0
    private var fullTime = true
    /**
     * Defaults to the whole day, so neither wheel is restricted.
     */
    private var range = TimeRange(TimeValue(0, 0), TimeValue(23, 59))
    /**
     * Nullable, so OK does nothing when no listener was set.
     */
    private var listener: ((hour: Int, minute: Int) -> Unit)? = null

    fun setListener(listener: (hour: Int, minute: Int) -> Unit) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val hourPicker = NumberPicker(context).apply {
            minValue = range.start.hour
            maxValue = range.end.hour
            value = range.start.hour
            visibility = if (fullTime) View.VISIBLE else View.GONE
        }
        val minutePicker = NumberPicker(context)
        // The minutes offered depend on the hour: the range's start and end minutes apply only on
        // its first and last hour.
        fun updateMinutes(hour: Int) {
            // Example: a range from 9:15 to 11:40 allows minutes 15–59 at hour 9, 0–59 at hour 10
            // and 0–40 at hour 11. When start and end share an hour, both bounds apply: 9:15 to
            // 9:40 allows 15–40. coerceIn keeps a stored minute within the wheel's 0–59.
            minutePicker.minValue = if (hour == range.start.hour) range.start.minute.coerceIn(0, 59) else 0
            minutePicker.maxValue = if (hour == range.end.hour) range.end.minute.coerceIn(0, 59) else 59
        }
        // Runs once before any hour change, so the first hour's bounds are already set when the
        // dialog opens.
        updateMinutes(hourPicker.value)
        hourPicker.setOnValueChangedListener { _, _, hour -> updateMinutes(hour) }

        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            if (prefixRes != 0) addView(TextView(context).apply { setText(prefixRes) })
            addView(hourPicker)
            // The colon is shown only when both wheels are visible.
            if (fullTime) addView(TextView(context).apply { text = ":" })
            addView(minutePicker)
            if (suffixRes != 0) addView(TextView(context).apply { setText(suffixRes) })
        }
        val title = TextView(context).apply {
            if (titleRes != 0) setText(titleRes)
            gravity = Gravity.CENTER
            textSize = 18f
            // Converts 16 dp to pixels, e.g. 32 px at density 2.0; toInt truncates any fraction.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            if (titleColorRes != 0) setTextColor(ContextCompat.getColor(context, titleColorRes))
            if (themeColorRes != 0) setBackgroundColor(ContextCompat.getColor(context, themeColorRes))
        }
        // OK reports the hour wheel only in full-time mode; otherwise the hour is the range's
        // start hour, which the hidden wheel also holds.
        return AlertDialog.Builder(context)
            .setCustomTitle(title)
            .setView(row)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener?.invoke(if (fullTime) hourPicker.value else range.start.hour, minutePicker.value)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    class Builder {
        private val dialog = SnapTimePickerDialog()

        fun setTitle(titleRes: Int) = apply { dialog.titleRes = titleRes }

        fun setPrefix(prefixRes: Int) = apply { dialog.prefixRes = prefixRes }

        fun setSuffix(suffixRes: Int) = apply { dialog.suffixRes = suffixRes }

        fun setThemeColor(colorRes: Int) = apply { dialog.themeColorRes = colorRes }

        fun setTitleColor(colorRes: Int) = apply { dialog.titleColorRes = colorRes }

        fun showFullTime(fullTime: Boolean) = apply { dialog.fullTime = fullTime }

        fun setSelectableTimeRange(range: TimeRange) = apply { dialog.range = range }

        /**
         * Returns the Builder's single instance, so calling build twice gives the same dialog, and
         * later setter calls still change it.
         */
        fun build(): SnapTimePickerDialog = dialog
    }
}
