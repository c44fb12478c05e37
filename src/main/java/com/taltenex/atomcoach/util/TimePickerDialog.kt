/*
 * A duration-picker dialog that shows hours, minutes and seconds when fullTime is true, or only
 * minutes and seconds otherwise, and passes the chosen duration to callback.
 */
package com.taltenex.atomcoach.util

import mobi.upod.timedurationpicker.TimeDurationPicker
import mobi.upod.timedurationpicker.TimeDurationPickerDialogFragment

class TimePickerDialog(private val fullTime: Boolean, val callback: (Long)-> Unit) : TimeDurationPickerDialogFragment() {

    override fun setTimeUnits(): Int {
       return if(fullTime){
           TimeDurationPicker.HH_MM_SS
        } else {
           TimeDurationPicker.MM_SS
        }
    }

    override fun onDurationSet(view: TimeDurationPicker?, duration: Long) {
        callback(duration)
    }

    override fun getInitialDuration(): Long {
        // 15 × 60 × 1000 = 900000, which is 15 minutes in milliseconds.
        return 15 * 60L * 1000L
    }
}
