/*
 * Drives the personal-record screens of a member through the UI and through their presenters,
 * against the stub servers started before each test. The end-to-end test opens the list, fills the
 * new-record form, saves it, and then checks three things: the new row, its expanding comment, and
 * what the server kept. The remaining tests build the presenters directly with recording views and
 * wait on the main looper until a callback arrives. Each of those tests covers one case: a
 * required-field message, an invalid session, or a server error message.
 */
package com.taltenex.atomcoach.personalrecord

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.powerspinner.PowerSpinnerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.rowWith
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.model.personalrecord.WorkoutAdd
import com.taltenex.atomcoach.model.personalrecord.WorkoutsSessionsResponse
import com.taltenex.atomcoach.model.workouts.WorkoutResponse
import com.taltenex.atomcoach.personalrecord.newrecord.NewPersonalRecordContract
import com.taltenex.atomcoach.personalrecord.newrecord.NewPersonalRecordPresenter
import com.taltenex.atomcoach.ui.expandablelayout.ExpandableLinearLayout
import com.taltenex.atomcoach.util.Settings
import mobi.upod.timedurationpicker.TimeDurationPicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PersonalRecordsTest {

    @Before
    fun servers() = StubServers.start()

    /**
     * Searches the view tree depth first and returns the first TimeDurationPicker found, or null
     * if the tree has none; the time dialog builds its picker inside its own layout, so the test
     * cannot look it up by id.
     */
    private fun picker(v: View): TimeDurationPicker? = v as? TimeDurationPicker
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { picker(g.getChildAt(it)) } }

    @Test
    fun aRecordSavedFromTheFormShowsInTheListAndOnTheServer() {
        val main = AppTestSupport.openMemberOption("Bruno Salgado", R.string.personal_record)
        // The list counts as loaded only once a row with the existing "Karen" record is bound,
        // because the adapter fills in after the server answers.
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPersonalRecord)?.let { rowWith(it, "Karen") } != null }
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewPersonalRecord)
        val add = main.findViewById<Toolbar>(R.id.appbar).menu.findItem(R.id.optAdd)
        assertTrue(add.isVisible)
        // Fires the toolbar action as if it were tapped, which opens the new-record form under its
        // fragment tag.
        main.findViewById<Toolbar>(R.id.appbar).menu.performIdentifierAction(R.id.optAdd, 0)
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_NEW_PERSONAL_RECORD")?.view != null }
        val form = main.supportFragmentManager.findFragmentByTag("FRAGMENT_NEW_PERSONAL_RECORD")!!.requireView()

        form.findViewById<View>(R.id.powerSpinnerViewWodTemp).performClick()
        val wods = form.findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWod)
        idleUntil { wods.isShowing }
        rowWith(wods.getSpinnerRecyclerView(), "Grace")!!.performClick()
        form.findViewById<View>(R.id.textViewTime).performClick()
        // Runs the pending main-looper work so the time dialog is created before the test fetches
        // it as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val timer = ShadowDialog.getLatestDialog() as AlertDialog
        // 62 min and 5 s is (62 × 60 + 5) × 1000 = 3 725 000 ms, which the form shows as "62 min,
        // 5 sec" and sends as 3725 seconds.
        picker(timer.window!!.decorView)!!.duration = (62 * 60 + 5) * 1000L
        timer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("62 min, 5 sec", form.findViewById<TextView>(R.id.textViewTime).text)
        form.findViewById<EditText>(R.id.editTextReps).setText("30")
        form.findViewById<View>(R.id.checkBoxRx).performClick()
        form.findViewById<View>(R.id.checkBoxPr).performClick()
        form.findViewById<EditText>(R.id.editTextTextMultiLine).setText("Sin escalar")
        form.findViewById<View>(R.id.buttonAccept).performClick()

        var row: View? = null
        // Keeps the matching row in `row`, so the test can read it once the wait ends.
        idleUntil { rowWith(list, "Sin escalar").also { row = it } != null }
        assertTrue(main.getString(R.string.new_personal_record_add) in visibleTexts(main.window.decorView))
        assertEquals("Récords personales", main.findViewById<TextView>(R.id.appbarTitle).text)
        val texts = visibleTexts(row!!)
        // The row's first six texts, minus the first one equal to the second text (whose value the
        // test does not pin), must be exactly these five in this order; the list shows the time
        // shorter, as "62 m, 5 s".
        assertEquals(listOf("Grace", "62 m, 5 s", "Reps: 30", "Rounds:", "Max peso:"), texts.take(6) - texts[1])
        row!!.performClick()
        // Advances the looper clock by one second so the comment section's expand animation can
        // finish before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(row!!.findViewById<ExpandableLinearLayout>(R.id.linearComment).isExpanded)

        // the time picked in milliseconds is kept in seconds, as the list reads it
        val held = records("2").sessions!!.workoutsSessions!!.single { it.notes == "Sin escalar" }
        // 3725 is 62 × 60 + 5. The three flags follow the two checkboxes ticked above and the
        // private setting that was left alone.
        assertEquals(listOf<Any?>(3725, true, true, false), listOf(held.time, held.asPrescribed, held.personalRecord, held.private))
    }

    @Test
    fun leavingTheListOrTheFormBeforeItsAnswerKeepsTheAppRunning() {
        val main = AppTestSupport.openMemberOption("Bruno Salgado", R.string.personal_record)
        AppTestSupport.leaveBeforeTheAnswers(main)
        rowWith(main.findViewById(R.id.recyclerViewOption), main.getString(R.string.personal_record))!!.performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPersonalRecord)?.let { rowWith(it, "Karen") } != null }
        main.findViewById<Toolbar>(R.id.appbar).menu.performIdentifierAction(R.id.optAdd, 0)
        idleUntil { main.findViewById<View>(R.id.powerSpinnerViewWodTemp) != null }
        main.findViewById<View>(R.id.powerSpinnerViewWodTemp).performClick()
        AppTestSupport.leaveBeforeTheAnswers(main)
        assertTrue(main.findViewById<View>(R.id.recyclerViewPersonalRecord).isShown)
    }

    /** Views that keep what the presenters hand them. */
    private class Records : PersonalRecordsContract.View {
        /**
         * Each field stays null or false until the matching callback runs; the wait in records
         * ends on whichever one is set first.
         */
        var sessions: WorkoutsSessionsResponse? = null
        var error: String? = null
        var invalidSession = false
        override fun successResponseWorkoutsSessionsResponse(workoutsSessionsResponse: WorkoutsSessionsResponse) {
            sessions = workoutsSessionsResponse
        }
        override fun errorMessage(message: String) { error = message }
        override fun showMessage(message: String) {}
        override fun showProgress() {}
        override fun hideProgress() {}
        override fun showInvalidSession() { invalidSession = true }
    }

    private class NewRecord : NewPersonalRecordContract.View {
        var message: String? = null
        var saved = false
        var workouts: WorkoutResponse? = null
        var invalidSession = false
        /**
         * True once any outcome has reached this view; progress calls are ignored, so they never
         * end a wait.
         */
        val answered get() = message != null || saved || workouts != null || invalidSession
        override fun showMessage(message: String) { this.message = message }
        override fun successNewPersonalRecord() { saved = true }
        override fun successWorkout(workoutResponse: WorkoutResponse) { workouts = workoutResponse }
        override fun showProgress() {}
        override fun hideProgress() {}
        override fun showInvalidSession() { invalidSession = true }
    }

    /**
     * Asks the presenter for the member's sessions and blocks on the main looper until sessions,
     * an error or an invalid session arrive.
     */
    private fun records(memberId: String) = Records().also {
        PersonalRecordPresenter(it).onRequestWorkoutsSessionsResponse(memberId)
        idleUntil { it.sessions != null || it.error != null || it.invalidSession }
    }

    private fun save(record: WorkoutAdd) = NewRecord().also {
        // Like records, but waits for any reply to a save; a missing field is answered at once
        // with a message, without a request.
        NewPersonalRecordPresenter(it).onPersonalRecord(record)
        idleUntil { it.answered }
    }

    @Test
    fun theFormNamesTheFirstMissingFieldBeforeSending() {
        // Fields are checked in order and only the first one missing is named. A record with only
        // a time lacks the workout, and one with only a workout lacks the time. A time of 0 still
        // counts as given.
        assertEquals("El campo Récords personales es obligatorio", save(WorkoutAdd(time = 0)).message)
        assertEquals("El campo Tiempo es obligatorio", save(WorkoutAdd(workoutId = 3)).message)
    }

    @Test
    fun errorAnswersGiveTheirMessageOrEndTheSession() {
        // With an unreadable token stored, the server rejects both presenters' requests and each
        // reports an invalid session instead of a message.
        Settings.saveToken("not-a-token")
        assertTrue(save(WorkoutAdd(workoutId = 3, time = 0, memberId = 2)).invalidSession)
        assertTrue(records("2").invalidSession)

        AppTestSupport.signIn()
        assertEquals("Member 999 does not exist", save(WorkoutAdd(workoutId = 3, time = 0, memberId = 999)).message)
        // onWorkoutResponse takes a branch id here, so its error names the branch rather than a
        // member.
        val workouts = NewRecord().also { NewPersonalRecordPresenter(it).onWorkoutResponse(999) }
        idleUntil { workouts.answered }
        assertEquals("Branch 999 does not exist", workouts.message)
        assertEquals("Member 999 does not exist", records("999").error)
    }
}
