/*
 * Covers adding a routine for a member: through the UI as a gym coach, and through
 * NewRoutinePresenter with a recording view. The UI test fills the form from a member's profile
 * and saves it. It then backs out to the calendar and finds the routine on the chosen day with its
 * duration. Presenter tests feed a RoutineSend one field at a time to check that fields are
 * flagged in order. They also check that a session refusal and a server validation message reach
 * the screen.
 */
package com.taltenex.atomcoach.routines

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.powerspinner.PowerSpinnerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.rowWith
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.routine.RoutineSend
import com.taltenex.atomcoach.routines.routineadd.NewRoutineContract
import com.taltenex.atomcoach.routines.routineadd.NewRoutinePresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RoutineAddTest {

    @Before
    fun servers() = StubServers.start()

    /** The new-routine screen as its presenter sees it: what it is told, in order. */
    private class Heard : NewRoutineContract.View {
        // Every message, save and invalid session is appended in arrival order, so a test can
        // compare the whole sequence.
        val said = mutableListOf<String>()
        override fun successNewRoutine() { said += "saved" }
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

    @Test
    fun aGymCoachAddsAMembersRoutineAndItShowsOnTheCalendar() {
        // A member of a gym-type branch gets the add-routine button, which appears only after the
        // profile loads.
        val main = AppTestSupport.signIn("coach.gym@example.com", "GymCoach#2024") as MainActivity
        main.findViewById<View>(R.id.buttonPartners).performClick()
        var row: View? = null
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.let { rowWith(it, "Adriana Solís") }.also { row = it } != null }
        row!!.performClick()
        idleUntil { main.findViewById<View>(R.id.buttonAddRoutine)?.isShown == true }

        main.findViewById<View>(R.id.buttonAddRoutine).performClick()
        idleUntil { main.findViewById<View>(R.id.editTextNameRoutine) != null }
        main.findViewById<EditText>(R.id.editTextNameRoutine).setText("Circuito de pierna")
        main.findViewById<View>(R.id.spinnerViewDateRoutine).performClick()
        // Picks day 12 in the date dialog that opened; the calendar is later read on the same day.
        AppTestSupport.pickDate(12)
        main.findViewById<View>(R.id.spinnerViewDuration).performClick()
        // 45 and 0 become the "45 m, 0 s" shown in the calendar row.
        AppTestSupport.setPickers(45, 0)
        main.findViewById<PowerSpinnerView>(R.id.spinnerViewVisibility).selectItemByIndex(0)
        main.findViewById<View>(R.id.spinnerViewTime).performClick()
        AppTestSupport.setPickers(6, 30, 1)
        (main.findViewById<ViewGroup>(R.id.editor).getChildAt(0) as EditText).setText("4x12 sentadilla")
        main.findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_ADD_RESULT") == null }

        // The first back closes the profile and the second closes the members list; the wait after
        // each one lets the fragment transaction run.
        repeat(2) { main.onBackPressedDispatcher.onBackPressed(); idleUntil { true } } // profile, members
        val list = AppTestSupport.pickCalendarDay(AppTestSupport.openCalendar(main), 12)
        assertTrue(AppTestSupport.visibleTexts(rowWith(list, "Circuito de pierna")!!).contains("45 m, 0 s"))
    }

    @Test
    fun backLeavesTheFormAfterTheDrawerTookTheUserAwayAndBack() {
        val main = AppTestSupport.openCalendar(AppTestSupport.signIn())
        shadowOf(main).clickMenuItem(R.id.optAdd)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonAddRoutine).performClick()
        idleUntil { main.findViewById<View>(R.id.editTextNameRoutine) != null }
        main.findViewById<RecyclerView>(R.id.recyclerViewMenuMain).getChildAt(4).performClick() // profile
        idleUntil { main.findViewById<View>(R.id.editTextNameRoutine) == null }
        // The first back returns from the profile to the form and the second leaves the form.
        // After both, no add-result fragment may remain.
        repeat(2) { main.onBackPressedDispatcher.onBackPressed(); idleUntil { true } }
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("FRAGMENT_ADD_RESULT"))
    }

    @Test
    fun emptyFieldsAreFlaggedOneAtATimeAndALostSessionReachesTheScreen() {
        val view = Heard()
        val presenter = NewRoutinePresenter(view)
        val routine = RoutineSend(id = 27)
        val steps = listOf<Pair<Int, () -> Unit>>(
            R.string.routine_name to { routine.name = "Circuito" },
            R.string.date to { routine.date = "2024-03-01T06:00:00.000Z" },
            R.string.duration to { routine.time = "45" },
            R.string.visibility to { routine.visibility = "beforeDay" },
            R.string.hour to { routine.hour = "18:30:00" },
            R.string.list_exercises to { routine.body = "<p>4x12</p>" })
        // Each pass must produce exactly one message, naming the next field in this order. The
        // pass then fills that field, so the next call moves on to the following one.
        for ((field, fill) in steps) {
            presenter.onNewRoutine(routine, false, true)
            assertEquals(flagged(field), view.said.removeAt(0))
            fill()
        }

        // With every field filled, the presenter now sends the request.
        presenter.onNewRoutine(routine, false, true) // nobody signed in: the server refuses the session
        idleUntil { view.said.isNotEmpty() }
        assertEquals(listOf("invalid session"), view.said)
    }

    @Test
    fun aRefusedSaveShowsTheServersMessage() {
        AppTestSupport.signIn("coach.gym@example.com", "GymCoach#2024")
        val view = Heard()
        // Every field is filled, so the request reaches the server, which rejects the date string
        // and returns its message as is.
        NewRoutinePresenter(view).onNewRoutine(RoutineSend("Circuito", "45", "1-3-x", "<p>4x12</p>", id = 27, visibility = "always"), false, false)
        idleUntil { view.said.isNotEmpty() }
        assertEquals(listOf("Invalid date in date: '1-3-x'"), view.said)
    }
}
