package com.taltenex.atomcoach.util

import androidx.core.content.ContextCompat
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R

/**
 * Marks each of the given days of the calendar with a dot of the given colour (the app's accent
 * colour by default).
 */
class EventDecorator(
    dates: Collection<CalendarDay?>,
    private val color: Int = ContextCompat.getColor(AtomCoach.context, R.color.colorAccent)
) : DayViewDecorator {

    private val dates = HashSet(dates)

    override fun shouldDecorate(day: CalendarDay?): Boolean = dates.contains(day)

    override fun decorate(view: DayViewFacade) {
        view.addSpan(DotSpan(5f, color))
    }
}
