/*
 * Covers adding a WOD: from the calendar's add dialog, and through NewWodPresenter with a
 * recording view. The UI tests fill in the advanced form and check the saved WOD in that day's
 * details. They also check that cancel and back leave the form without saving. Presenter tests
 * feed a PersonalWorkOut one field at a time to check the required-field order of the advanced
 * form. They then send a general WOD, built by general, to reach the session refusal and the
 * server's error for an unknown member.
 */
package com.taltenex.atomcoach.wod

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.powerspinner.PowerSpinnerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.rowWith
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.model.personalworkout.PersonalWorkOut
import com.taltenex.atomcoach.model.program.ProgramResponse
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.wod.newwod.NewWodContract
import com.taltenex.atomcoach.wod.newwod.NewWodPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewWodTest {

    @Before
    fun servers() = StubServers.start()

    /** The new-WOD screen as its presenter sees it: what it is told, in order. */
    private class Heard : NewWodContract.View {
        // Every callback, including a programs reply, is appended in arrival order as a short tag
        // or the message itself.
        val said = mutableListOf<String>()
        override fun successNewWod() { said += "saved" }
        override fun successPrograms(programs: ProgramResponse) { said += "programs" }
        override fun showMessage(message: String) { said += message }
        override fun showInvalidSession() { said += "invalid session" }
        override fun showProgress() {}
        override fun hideProgress() {}
    }

    /**
     * Builds the expected message by replacing the word "field" in the required-field text with
     * the given field's name.
     */
    private fun flagged(field: Int) = AppTestSupport.app.run { getString(R.string.fiel_empty).replace("field", getString(field)) }

    /**
     * Fills exactly the four fields a general WOD needs, plus the member, so the presenter goes on
     * to send it.
     */
    private fun general(member: Int) = PersonalWorkOut().apply {
        memberId = member; eventCd = "time"; description = "Chelsea"; applicationDate = "2024-03-01"; body = "<p>EMOM</p>"
    }

    /** Signs in, opens the calendar, taps + and "Agregar WOD". */
    private fun openFormFromTheCalendar() = AppTestSupport.openCalendar(AppTestSupport.signIn()).also {
        shadowOf(it).clickMenuItem(R.id.optAdd)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonAddWod).performClick()
    }

    @Test
    fun anAdvancedWodAddedFromTheCalendarShowsOnItsDay() {
        val main = openFormFromTheCalendar()
        val spinner = { id: Int -> main.findViewById<PowerSpinnerView>(id) }
        // The program spinner has 3 items once the programs request answers, and the form can be
        // filled only after that.
        idleUntil { spinner(R.id.spinnerViewProgram)?.getSpinnerAdapter<Any>()?.let { (it as RecyclerView.Adapter<*>).itemCount } == 3 }

        // The advanced option shows its own name, type and date fields, which is why the ids below
        // end in "Advanced".
        main.findViewById<View>(R.id.radioButtonAdvanced).performClick()
        main.findViewById<EditText>(R.id.editTextNameWodAdvanced).setText("Chelsea")
        spinner(R.id.spinnerViewTypeWodAdvanced).selectItemByIndex(3)
        main.findViewById<View>(R.id.spinnerViewTypeDateAdvanced).performClick()
        AppTestSupport.pickDate(10)
        spinner(R.id.spinnerViewProgram).selectItemByIndex(0)
        spinner(R.id.spinnerViewChronometer).selectItemByIndex(0)
        spinner(R.id.spinnerViewChronometerType).selectItemByIndex(1)
        main.findViewById<EditText>(R.id.editTextRepetitions).setText("30")
        main.findViewById<View>(R.id.spinnerViewMinutes).performClick()
        // 0 h, 30 min and 15 s; the saved WOD's details show this as "30 min, 15 sec".
        AppTestSupport.setPickers(0, 30, 15)
        spinner(R.id.spinnerViewVisibility).selectItemByIndex(1)
        main.findViewById<View>(R.id.spinnerViewTime).performClick()
        AppTestSupport.setPickers(6, 0, 0)
        (main.findViewById<ViewGroup>(R.id.editor).getChildAt(0) as EditText).setText("EMOM 30 min: 5 pull-ups")
        main.findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_ADD_WOD") == null }
        // The calendar list counts as reloaded with the day's WODs once its adapter is no longer
        // an ItemDefaultAdapter.
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewWodRoutine).adapter !is ItemDefaultAdapter }

        rowWith(AppTestSupport.pickCalendarDay(main, 10), "Chelsea")!!.performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_WOD_ROUTINE_DETAILS")?.view != null }
        val details = main.supportFragmentManager.findFragmentByTag("FRAGMENT_WOD_ROUTINE_DETAILS")!!.requireView()
        assertEquals("30 min, 15 sec", details.findViewById<TextView>(R.id.textViewTime).text)
        // The body entered in the editor reaches the details screen as the HTML loaded into the
        // WebView.
        assertTrue(shadowOf(details.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("EMOM 30 min: 5 pull-ups"))
    }

    @Test
    fun cancelLeavesTheFormWithoutSaving() {
        val main = openFormFromTheCalendar()
        idleUntil { main.findViewById<View>(R.id.buttonCancel) != null }
        main.findViewById<EditText>(R.id.editTextNameWod).setText("Chelsea")
        main.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWod).selectItemByIndex(3)
        main.findViewById<View>(R.id.spinnerViewTypeDate).performClick()
        AppTestSupport.pickDate(10)
        (main.findViewById<ViewGroup>(R.id.editor).getChildAt(0) as EditText).setText("EMOM")
        // Cancel closes the form even with fields filled in, and nothing is sent.
        main.findViewById<View>(R.id.buttonCancel).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_ADD_WOD") == null }

        assertEquals(main.getString(R.string.wod_rountine), main.findViewById<TextView>(R.id.appbarTitle).text)
        // The title is back to the calendar's, and day 10 has no "Chelsea" row, so nothing was
        // saved.
        assertEquals(null, rowWith(AppTestSupport.pickCalendarDay(main, 10), "Chelsea"))
    }

    @Test
    fun backLeavesTheFormAfterTheDrawerTookTheUserAwayAndBack() {
        val main = openFormFromTheCalendar()
        idleUntil { main.findViewById<View>(R.id.buttonCancel) != null }
        // Child 4 of the drawer opens the profile, which replaces the form's views.
        main.findViewById<RecyclerView>(R.id.recyclerViewMenuMain).getChildAt(4).performClick() // profile
        idleUntil { main.findViewById<View>(R.id.buttonCancel) == null }
        // The first back returns to the form and the second leaves it. After both, no add-WOD
        // fragment may remain.
        repeat(2) { main.onBackPressedDispatcher.onBackPressed(); idleUntil { true } }
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("FRAGMENT_ADD_WOD"))
    }

    @Test
    fun emptyFieldsAreFlaggedOneAtATimeInTheFormsOrder() {
        val view = Heard()
        val presenter = NewWodPresenter(view)
        val wod = PersonalWorkOut()
        val steps = listOf<Pair<Int, () -> Unit>>(
            R.string.wod_type to { wod.eventCd = "time" },
            R.string.wod_name to { wod.description = "Chelsea" },
            R.string.date to { wod.applicationDate = "2024-03-01T06:00:00.000Z" },
            R.string.description_wod to { wod.body = "<p>EMOM</p>" },
            R.string.program to { wod.categoryCd = "CrossFit" },
            R.string.chronometer to { wod.cronometerDescription_cd = "ascending" },
            R.string.chronometer_type to { wod.typeCronometer = "amrap" },
            R.string.repetition to { wod.repetitions = 30 },
            R.string.minutes_seconds to { wod.minutes = 30 },
            R.string.visibility to { wod.visibility = "sameDay" },
            R.string.hour to { wod.hour = "06:00:00" })
        // With false as the second argument, all eleven fields are checked in this order. Each
        // pass must produce exactly one message, and filling that field moves the next call on to
        // the following one.
        for ((field, fill) in steps) {
            presenter.onNewWod(wod, false, true)
            assertEquals(flagged(field), view.said.removeAt(0))
            fill()
        }

        // a general WOD needs the first four only, so it is sent (and, with nobody signed in, refused)
        presenter.onNewWod(general(1), true, true)
        idleUntil { view.said.isNotEmpty() }
        assertEquals(listOf("invalid session"), view.said)
    }

    @Test
    fun aRefusedSaveShowsTheServersMessage() {
        AppTestSupport.signIn()
        val view = Heard()
        // A signed-in general WOD for an unknown member reaches the server, whose error message is
        // shown as is.
        NewWodPresenter(view).onNewWod(general(9999), true, false)
        idleUntil { view.said.isNotEmpty() }
        assertEquals(listOf("Member 9999 does not exist"), view.said)
    }
}
