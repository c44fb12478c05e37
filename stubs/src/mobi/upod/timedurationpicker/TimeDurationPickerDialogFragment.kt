// Small replacement for TimeDurationPickerDialogFragment of the time-duration-picker library
// (mobi.upod.timedurationpicker), written for this project from its callers: a (platform) dialog
// fragment showing a TimeDurationPicker with the units of setTimeUnits(), starting at
// getInitialDuration(), that hands the picked duration in milliseconds to onDurationSet on OK.
package mobi.upod.timedurationpicker

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle

@Suppress("DEPRECATION")
abstract class TimeDurationPickerDialogFragment : DialogFragment() {

    abstract fun onDurationSet(view: TimeDurationPicker?, duration: Long)

    /** The duration the picker starts at, in milliseconds. */
    open fun getInitialDuration(): Long = 0L

    /** The units the picker shows: TimeDurationPicker.HH_MM_SS, HH_MM or MM_SS. */
    open fun setTimeUnits(): Int = TimeDurationPicker.HH_MM_SS

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = TimeDurationPicker(activity)
        picker.setTimeUnits(setTimeUnits())
        picker.duration = getInitialDuration()
        return AlertDialog.Builder(activity)
            .setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ -> onDurationSet(picker, picker.duration) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
