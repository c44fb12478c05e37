/*
 * Checks the WOD and routine calendar screen under Robolectric, against stub servers started
 * before each test. The first test signs in, opens the calendar and reads which day cells carry a
 * DotSpan. It then picks a day and opens each entry's details fragment by its tag, going back
 * between the two. The second test leaves the section before the server answers. The third drives
 * WodRoutineModel directly with a presenter that records each callback, so the order and count of
 * callbacks can be compared.
 */
package com.taltenex.atomcoach.wod_routine

import android.text.Spanned
import android.view.View
import android.widget.TextView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.day
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.rowWith
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.wodroutine.WodRoutineResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WodRoutineTest {

    /**
     * Runs before each test, so every test talks to the stub servers.
     */
    @Before
    fun servers() = StubServers.start()

    @Test
    fun calendarMarksTheDaysWithEntriesAndListsThePickedDay() {
        val main = AppTestSupport.openCalendar(AppTestSupport.signIn())
        // today's entries are listed first
        assertEquals(listOf("Murph"), AppTestSupport.visibleTexts(main.findViewById(R.id.recyclerViewWodRoutine)).take(1))

        // the box branch's WODs and routines of the data fall on these days; no entry on days 2, 4 and 5
        val marked = AppTestSupport.calendarDays(main.findViewById<MaterialCalendarView>(R.id.calendarView))
            .filter { (_, cell) -> (cell.text as? Spanned)?.getSpans(0, cell.text.length, DotSpan::class.java)?.isNotEmpty() == true }
            .map { it.first }.toSet()
        // Turns day offsets, as passed to day(), into CalendarDay values that compare with the
        // marked cells.
        val days = { offsets: List<Int> -> offsets.map { CalendarDay.from(day(it)) } }
        // Uses containsAll rather than equality, so marks on days outside these offsets do not
        // fail the test.
        assertTrue(marked.containsAll(days(listOf(-20, -12, -7, -5, -3, -2, -1, 0, 1, 3, 6))))
        assertTrue(days(listOf(2, 4, 5)).none { it in marked })

        // tomorrow holds a 20-minute WOD and a 30-minute routine; the list and the details read one time for each
        val list = AppTestSupport.pickCalendarDay(main, 1)
        // The same view id holds the time in a list row and in the details fragment, so one lambda
        // reads both.
        val time = { view: View -> view.findViewById<TextView>(R.id.textViewTime).text.toString() }
        assertEquals(listOf("20 m, 0 s", "30 m, 0 s"), listOf("Diane", "Recuperación activa").map { time(rowWith(list, it)!!) })
        // Clicks the row, waits until the details fragment has a view, and returns that view.
        val open = { title: String ->
            rowWith(list, title)!!.performClick()
            idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_WOD_ROUTINE_DETAILS")?.view != null }
            main.supportFragmentManager.findFragmentByTag("FRAGMENT_WOD_ROUTINE_DETAILS")!!.requireView()
        }
        assertEquals("20 min, 0 sec", time(open("Diane")))
        main.onBackPressedDispatcher.onBackPressed()
        // Waits for the first details fragment to go. Otherwise the lookup by the same tag inside
        // open could still find it attached and return Diane's view for the routine.
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_WOD_ROUTINE_DETAILS") == null }
        val details = open("Recuperación activa")
        assertEquals("30 min, 0 sec", time(details))
        assertEquals("Recuperación activa", details.findViewById<TextView>(R.id.textVieResume).text)
        assertEquals(main.getString(R.string.description_routine), details.findViewById<TextView>(R.id.textView9).text)
    }

    @Test
    fun leavingTheCalendarBeforeItsAnswersKeepsTheAppRunning() {
        AppTestSupport.leaveSectionBeforeTheAnswers(R.id.buttonWods)
    }

    @Test
    fun modelTellsALostSessionFromAServerError() {
        // Collects the presenter callbacks in the order they arrive.
        val heard = mutableListOf<String>()
        val presenter = object : WodRoutineContract.Presenter {
            override fun onRequestWod(start: String, end: String) {}
            override fun successRequestWod(wodRoutineResponse: WodRoutineResponse) { heard += "wods" }
            override fun onRequestRoutine(start: String, end: String) {}
            override fun successRequestRoutine(wodRoutineResponse: WodRoutineResponse) { heard += "routines" }
            override fun errorMessage(message: String) { heard += message }
            override fun onInvalidSession() { heard += "invalid session" }
        }
        // With no user signed in, the model reports onInvalidSession only, and not errorMessage as
        // well.
        WodRoutineModel(presenter).requestWod("2024-03-01", "2024-03-31") // nobody signed in
        idleUntil { heard.isNotEmpty() }
        assertEquals(listOf("invalid session"), heard)

        // Cleared so that the second check sees only the answer to the routine request.
        heard.clear()
        AppTestSupport.signIn()
        // The start is not a date but the end is valid, so the error names the start.
        WodRoutineModel(presenter).requestRoutine("1-3-x", "2024-03-31")
        idleUntil { heard.isNotEmpty() }
        assertEquals(listOf("Invalid date in start: '1-3-x'"), heard)
    }
}
