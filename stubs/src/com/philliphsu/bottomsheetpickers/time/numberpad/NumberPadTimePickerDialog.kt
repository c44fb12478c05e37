// Small replacement for NumberPadTimePickerDialog of the bottom-sheet pickers library
// (com.philliphsu.bottomsheetpickers), written for this project from its callers: a dialog with
// hour, minute (and AM/PM) pickers starting at the current time, in the colors the caller sets,
// that hands the picked time of day to the listener on OK.
package com.philliphsu.bottomsheetpickers.time.numberpad

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Unlike the library, whose dialog is a bottom sheet with a number pad for typing the time, this
 * stub shows an AlertDialog with scrolling pickers for hour, minute and AM/PM.
 */
class NumberPadTimePickerDialog : BottomSheetTimePickerDialog() {
    private var listener: OnTimeSetListener? = null
    private var is24HourMode = false
    private var headerTextColor: Int? = null
    private var backgroundColor: Int? = null
    private var headerColor: Int? = null
    private var accentColor: Int? = null
    private var themeDark = false

    fun setHeaderTextColor(color: Int) {
        headerTextColor = color
    }

    fun setBackgroundColor(color: Int) {
        backgroundColor = color
    }

    fun setHeaderColor(color: Int) {
        headerColor = color
    }

    fun setAccentColor(color: Int) {
        accentColor = color
    }

    fun setThemeDark(dark: Boolean) {
        themeDark = dark
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(
            requireContext(),
            if (themeDark) android.R.style.Theme_DeviceDefault_Dialog_Alert
            else android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
        )
        val context = builder.context
        val now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val hour = picker(context, if (is24HourMode) 0 else 1, if (is24HourMode) 23 else 12)
        hour.value = if (is24HourMode) now else (now + 11) % 12 + 1
        val minute = picker(context, 0, 59)
        minute.value = Calendar.getInstance().get(Calendar.MINUTE)
        val amPmNames = DateFormatSymbols.getInstance().amPmStrings
        val amPm = picker(context, 0, 1)
        amPm.displayedValues = amPmNames
        amPm.value = now / 12

        val hourOfDay = {
            if (is24HourMode) hour.value else hour.value % 12 + if (amPm.value == 1) 12 else 0
        }
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val header = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            setPadding(padding, padding, padding, padding)
            headerColor?.let { setBackgroundColor(it) }
            headerTextColor?.let { setTextColor(it) }
        }
        val showTime = {
            header.text = String.format("%d:%02d", hour.value, minute.value) +
                    if (is24HourMode) "" else " " + amPmNames[amPm.value]
        }
        showTime()
        listOf(hour, minute, amPm).forEach { it.setOnValueChangedListener { _, _, _ -> showTime() } }

        val pickers = LinearLayout(context).apply {
            gravity = Gravity.CENTER
            addView(hour)
            addView(TextView(context).apply { text = ":" })
            addView(minute)
            if (!is24HourMode) addView(amPm)
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            backgroundColor?.let { setBackgroundColor(it) }
            addView(header)
            addView(pickers)
        }
        val dialog = builder.setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener?.onTimeSet(pickers, hourOfDay(), minute.value)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        accentColor?.let { color ->
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color)
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color)
            }
        }
        return dialog
    }

    private fun picker(context: Context, min: Int, max: Int) = NumberPicker(context).apply {
        minValue = min
        maxValue = max
        setFormatter { String.format("%02d", it) }
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnTimeSetListener, is24HourMode: Boolean) =
            NumberPadTimePickerDialog().apply {
                this.listener = listener
                this.is24HourMode = is24HourMode
            }
    }
}
