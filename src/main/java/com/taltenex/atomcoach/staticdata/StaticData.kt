/*
 * Fills PowerSpinnerView instances with fixed option lists and opens date and time picker dialogs,
 * handing the user's choice back through a callback. Each spinner helper builds IconSpinnerItemL
 * entries with an id, a localized label read through AtomCoach.context and a value string, loads
 * them into an IconSpinnerAdapterL, and installs that adapter on the receiver. The adapter's
 * selection lambda forwards the picked item to the caller. The date helper turns the chosen day
 * into a DateItem, and the two time helpers convert their dialog's result before calling back.
 * currentDateYYYYMMDD is the one function here that returns a value instead of using a callback.
 */
package com.taltenex.atomcoach.staticdata

import android.app.DatePickerDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.akexorcist.snaptimepicker.TimeRange
import com.akexorcist.snaptimepicker.TimeValue
import com.example.myapplication.util.simpleDate
import com.example.myapplication.util.simpleDateTimeServer
import com.skydoves.powerspinner.PowerSpinnerView
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.DateItem
import com.taltenex.atomcoach.model.IconSpinnerItemL
import com.taltenex.atomcoach.util.IconSpinnerAdapterL
import com.taltenex.atomcoach.util.SnapTimePickerDialog
import com.taltenex.atomcoach.util.TimePickerDialog
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Offers two sort choices with ids 1 and 2; the callback receives the whole item, so callers can
 * read either the id or the value string.
 */
fun PowerSpinnerView.chronometersDesc(callback: (IconSpinnerItemL) -> Unit) {
    // The adapter gets the spinner view and a lambda that passes each selected item straight to
    // callback.
    val spinner = IconSpinnerAdapterL(this) { item ->
        callback(item)
    }
    val array: ArrayList<IconSpinnerItemL> = ArrayList()
    val item = IconSpinnerItemL()
    item.id = 1
    item.text = AtomCoach.context.getString(R.string.ascending)
    item.value = "ascending"
    array.add(item)

    val item1 = IconSpinnerItemL()
    item1.id = 2
    item1.text = AtomCoach.context.getString(R.string.descending)
    item1.value = "descending"
    array.add(item1)

    spinner.setItems(array)
    this.setSpinnerAdapter(spinner)
}

fun PowerSpinnerView.chronometers(callback: (IconSpinnerItemL) -> Unit) {
    val spinner = IconSpinnerAdapterL(this) { item ->
        callback(item)
    }
    val array: ArrayList<IconSpinnerItemL> = ArrayList()
    val item = IconSpinnerItemL()
    item.id = 1
    item.text = AtomCoach.context.getString(R.string.standard)
    item.value = "standard"
    array.add(item)

    val item1 = IconSpinnerItemL()
    item1.id = 2
    item1.text = AtomCoach.context.getString(R.string.amrap)
    item1.value = "amrap"
    array.add(item1)

    spinner.setItems(array)
    this.setSpinnerAdapter(spinner)
}

/**
 * Five options with ids 1 to 5; value strings do not always match the label resource names, e.g.
 * R.string.roundText carries the value "rounds".
 */
fun PowerSpinnerView.events(callback: (IconSpinnerItemL) -> Unit) {
    val spinner = IconSpinnerAdapterL(this) { item ->
        callback(item)
    }
    val array: ArrayList<IconSpinnerItemL> = ArrayList()
    val item = IconSpinnerItemL()
    item.id = 1
    item.text = AtomCoach.context.getString(R.string.repetition)
    item.value = "repetition"
    array.add(item)

    val item1 = IconSpinnerItemL()
    item1.id = 2
    item1.text = AtomCoach.context.getString(R.string.roundText)
    item1.value = "rounds"
    array.add(item1)

    val item2 = IconSpinnerItemL()
    item2.id = 3
    item2.text = AtomCoach.context.getString(R.string.roundsreps)
    item2.value = "rounds&reps"
    array.add(item2)

    val item3 = IconSpinnerItemL()
    item3.id = 4
    item3.text = AtomCoach.context.getString(R.string.time)
    item3.value = "time"
    array.add(item3)

    val item4 = IconSpinnerItemL()
    item4.id = 5
    item4.text = AtomCoach.context.getString(R.string.mix)
    item4.value = "mix"
    array.add(item4)


    spinner.setItems(array)
    this.setSpinnerAdapter(spinner)
}

/**
 * The caller supplies the items, so ids and values are whatever the caller set on them.
 */
fun PowerSpinnerView.list(items: ArrayList<IconSpinnerItemL>, callback: (IconSpinnerItemL) -> Unit) {
    val spinner = IconSpinnerAdapterL(this) { item ->
        callback(item)
    }

    spinner.setItems(items)
    this.setSpinnerAdapter(spinner)
}

/**
 * Ids here start at 0, unlike the other fixed lists, which start at 1.
 */
fun PowerSpinnerView.visibilityItems(callback: (IconSpinnerItemL) -> Unit) {
    val spinner = IconSpinnerAdapterL(this) { item ->
        callback(item)
    }
    val array: ArrayList<IconSpinnerItemL> = ArrayList()
    val item = IconSpinnerItemL()
    item.id = 0
    item.text = AtomCoach.context.getString(R.string.beforeDay)
    item.value = "beforeDay"
    array.add(item)

    val item1 = IconSpinnerItemL()
    item1.id = 1
    item1.text = AtomCoach.context.getString(R.string.sameDay)
    item1.value = "sameDay"
    array.add(item1)

    val item2 = IconSpinnerItemL()
    item2.id = 2
    item2.text = AtomCoach.context.getString(R.string.always)
    item2.value = "always"
    array.add(item2)

    spinner.setItems(array)
    this.setSpinnerAdapter(spinner)
}

/**
 * The receiver spinner only supplies the Context for the dialog; no items are set on it, and the
 * dialog opens on today's date.
 */
fun PowerSpinnerView.date(callback: (DateItem) -> Unit) {
    val c = Calendar.getInstance()

    val year = c.get(Calendar.YEAR)
    val month = c.get(Calendar.MONTH)
    val day = c.get(Calendar.DAY_OF_MONTH)

    val datePickerDialog =
            this.context?.let {
                DatePickerDialog(it, R.style.DialogThemeDark,
                    { _, year, monthOfYear, dayOfMonth ->

                        var month = (monthOfYear + 1).toString()
                        // DatePickerDialog reports a zero-based month, so 1 is added and the month
                        // is padded to two digits; the day is not padded, e.g. day 5 with
                        // monthOfYear 2 gives "5-03-" followed by the year.
                        month = if (month.length == 1) {
                            "0$month"
                        } else {
                            month
                        }
                        // The same string is stored as shortDate unchanged and is also passed to
                        // simpleDate and simpleDateTimeServer for the other two fields.
                        val selectedDate = "$dayOfMonth-$month-$year"
                        val dateItem = DateItem()
                        dateItem.text = selectedDate.simpleDate()
                        dateItem.shortDate = selectedDate
                        dateItem.dateServer = selectedDate.simpleDateTimeServer()
                        callback(dateItem)
                    }, year, month, day
                )
            }
    // A minimum one second before now keeps today selectable and blocks all earlier days.
    datePickerDialog!!.datePicker.minDate = (System.currentTimeMillis() - 1000)
    datePickerDialog.show()
}

/**
 * plus is added in days before the fields are read, and Calendar rolls the month and year over, so
 * plus = 1 on a month's last day yields the next month's first day; month and day are both padded,
 * e.g. month index 0 and day 7 give "-01-07" after the year.
 */
fun currentDateYYYYMMDD(plus: Int = 0): String {
    val c = Calendar.getInstance()
    c.add(Calendar.DAY_OF_MONTH, plus)

    val year = c.get(Calendar.YEAR)
    val month = c.get(Calendar.MONTH)
    val day = c.get(Calendar.DAY_OF_MONTH)

    var monthString = (month + 1).toString()
    var dayString = day.toString()

    monthString = if (monthString.length == 1) {
        "0$monthString"
    } else {
        monthString
    }

    dayString = if (dayString.length == 1) {
        "0$day"
    } else {
        dayString
    }

    return "$year-$monthString-$dayString"
}

/**
 * The receiver is not used; the dialog is hosted by the activity's supportFragmentManager with an
 * empty tag.
 */
fun PowerSpinnerView.timeRecycler(
        activity: AppCompatActivity,
        isFullTime: Boolean,
        callback: (hour: Int, minute: Int) -> Unit
) {
    val builder = SnapTimePickerDialog.Builder()
    builder.setTitle(R.string.title_snap_time)
    builder.setPrefix(R.string.title_snap_time_suffix)
    builder.setSuffix(R.string.title_snap_time_prefix)

    builder.setThemeColor(R.color.yellow)
    builder.setTitleColor(R.color.colorAccent)
    builder.showFullTime(isFullTime)

    builder.setSelectableTimeRange(
            TimeRange(
                    TimeValue(0, 0),
                    TimeValue(200, 200)
            )
    )

    val dialog = builder.build()
    // The listener is attached before show so the chosen hour and minute reach callback.
    dialog.setListener { hour, minute -> callback(hour, minute) }
    dialog.show(activity.supportFragmentManager, "")
}

fun time(
        activity: FragmentActivity,
        isFullTime: Boolean,
        callback: (
                minutes: Long,
                seconds: Long,
                milliseconds: Long,
                minutesAndSeconds: String,
                minutesText: String
        ) -> Unit
) {
    // Splits a duration in milliseconds into whole minutes and leftover seconds, e.g. 125000 ms
    // gives minutes 2 and seconds 125 − 120 = 5, then "2 min, 5 sec" and "2 min"; the original
    // milliseconds are passed through unchanged.
    val onTimeSetListener: (Long) -> Unit = {

        val minutes = TimeUnit.MILLISECONDS.toMinutes(it)
        // seconds left over after the whole minutes
        val seconds = TimeUnit.MILLISECONDS.toSeconds(it) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                        it
                )
        )

        val minutesAndSeconds = String.format("%d min, %d sec", minutes, seconds)
        val minutesText = String.format("%d min", minutes)
        callback(minutes, seconds, it, minutesAndSeconds, minutesText)
    }
    // This dialog is shown through the framework fragmentManager with the tag "timer", not through
    // a support fragment manager.
    TimePickerDialog(isFullTime, onTimeSetListener).show(activity.fragmentManager, "timer")
}
