/*
 * Drives the running app under Robolectric against the stub servers to check today's classes and
 * the attendees chosen for each. The tests search the class list, tick and untick attendees, save,
 * and reopen the class to see what the server kept. One test changes a reservation directly
 * through the API, as another client would. Another test checks the adapter's filter on its own.
 * The helpers wait on the main looper for rows and fragments, so they must be called after the
 * relevant screen was opened.
 */
package com.taltenex.atomcoach.assistants

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.rowWith
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListAdapter
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListFragment
import com.google.gson.Gson
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.classes.ClassesResponse
import com.taltenex.atomcoach.model.reservations.MemberReservation
import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.util.BaseClient
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClassesTest {

    /**
     * Runs before every test, so the stub servers are up before any sign-in.
     */
    @Before
    fun servers() = StubServers.start()

    private fun MainActivity.classes(): RecyclerView {
        // Waits for the classes adapter and at least one laid-out row; the == true turns a missing
        // view into false.
        idleUntil { findViewById<RecyclerView>(R.id.recyclerViewAssistant)?.let { it.adapter is ClassesAdapter && it.childCount > 0 } == true }
        return findViewById(R.id.recyclerViewAssistant)
    }

    /** Taps the class on today's list and waits for its attendees. */
    private fun MainActivity.openClass(title: String): AssistantListFragment {
        idleUntil { rowWith(classes(), title) != null }
        rowWith(classes(), title)!!.performClick()
        idleUntil { (supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") as? AssistantListFragment)?.adapter != null }
        val list = supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") as AssistantListFragment
        // Waits for the attendee rows to be laid out, not just for the adapter to be bound.
        idleUntil { list.requireView().findViewById<RecyclerView>(R.id.recyclerViewAssistantList).childCount > 0 }
        return list
    }

    /**
     * Names of the attendees currently ticked, in adapter order.
     */
    private fun AssistantListFragment.checked() = adapter!!.data.filter { it.isSelected!! }.map { it.memberEnd!!.name }

    /**
     * Tapping accept must close the attendee list first; only then is the success message looked
     * for on the main screen.
     */
    private fun MainActivity.accept(list: AssistantListFragment) {
        list.requireView().findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil { supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") == null }
        idleUntil { getString(R.string.success_reservation) in visibleTexts(window.decorView) }
    }

    @Test
    fun todaysClassesSearchAndConfirmAttendees() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonAssistants).performClick()
        val texts = visibleTexts(main.classes())
        // The first row's first three texts are the class title, its 12-hour start time and the
        // reserved and available counts.
        assertEquals(listOf("WOD Mañana", "06:00 AM", "Reservados: 7 · Disponibles: 8"), texts.take(3))
        assertTrue("12:00 PM" in texts)

        val search = main.findViewById<EditText>(R.id.editTextSearch)
        // An upper-case query still finds a mixed-case title, so the search ignores case.
        search.setText("TARDE")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { main.classes().adapter!!.itemCount == 1 }
        assertEquals(listOf("WOD Tarde", "07:00 PM"), visibleTexts(main.classes()).take(2))
        // Cancelling the search brings back the full list of classes.
        main.findViewById<View>(R.id.imageViewCancel).performClick()
        idleUntil { main.classes().adapter!!.itemCount > 1 }

        val list = main.openClass("WOD Mañana")
        // The header is built with the JVM's default locale and zone; De and Del are literal words
        // in the pattern.
        assertEquals(SimpleDateFormat("dd 'De' MMMM 'Del' yyyy").format(Date()) + " 06:00 AM",
            list.requireView().findViewById<TextView>(R.id.textViewDate).text.toString())
        // Two attendees start out ticked.
        assertEquals(listOf("Irene Navarro", "Karla Domínguez"), list.checked())
        // Ana and Bruno come; the rest (the two confirmed ones too) are left reserved.
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerViewAssistantList)
        // Each tap toggles a check box: the two ticked attendees become unticked and two others
        // become ticked. Scrolling first brings each row into view before it is searched.
        for (name in listOf("Irene Navarro", "Karla Domínguez", "Ana Torres", "Bruno Salgado")) {
            rows.scrollToPosition(list.adapter!!.data.indexOfFirst { it.memberEnd!!.name == name })
            idleUntil { rowWith(rows, name) != null }
            rowWith(rows, name)!!.findViewById<View>(R.id.checkBoxAssist).performClick()
        }
        main.accept(list)

        // After saving and reopening, only the two newly ticked attendees remain ticked.
        assertEquals(listOf("Ana Torres", "Bruno Salgado"), main.openClass("WOD Mañana").checked())
    }

    @Test
    fun canceledAttendeesAreLeftOutAndNoneSelectedSendsReservedOnly() {
        // Signs in as another coach, who has a different set of classes.
        val main = AppTestSupport.signIn("coach.gym@example.com", "GymCoach#2024") as MainActivity
        main.findViewById<View>(R.id.buttonAssistants).performClick()
        val list = main.openClass("Spinning")
        // Cecilia cancels her place elsewhere (as the member's own app would).
        val cecilia = list.adapter!!.data.first { it.memberEnd!!.name == "Cecilia Paredes" }
        // Calls the API directly with a canceled status; execute() blocks until the server
        // answers, so the change is made before the list is closed.
        BaseClient().provideApiService().confrimation(Reservation(cecilia.fitnessClassId,
            arrayListOf<MemberReservation?>(MemberReservation(cecilia.id)), "canceled"))!!.execute()
        // Going back closes the attendee list, and the wait below makes sure the list is gone
        // before the class is reopened.
        main.onBackPressedDispatcher.onBackPressed()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") == null }

        val reopened = main.openClass("Spinning")
        // The canceled attendee is no longer listed.
        assertEquals(listOf("Adriana Solís", "Daniel Esquivel", "Felipe Acosta"), reopened.adapter!!.data.map { it.memberEnd!!.name })
        assertEquals(listOf("Felipe Acosta"), reopened.checked())
        // The select-all box (unticked, as not all are confirmed) ticks everyone, then unticks
        // them; saving then marks them all reserved.
        val all = reopened.requireView().findViewById<CheckBox>(R.id.checkb)
        // The first tap ticks everyone and the second unticks them all.
        all.performClick()
        all.performClick()
        assertFalse(all.isChecked)
        assertEquals(emptyList<String>(), reopened.checked())
        main.accept(reopened)

        // The class list reloads with three reserved and 17 available.
        idleUntil { "Reservados: 3 · Disponibles: 17" in visibleTexts(main.classes()) }
        assertEquals(emptyList<String>(), main.openClass("Spinning").checked())
    }

    @Test
    fun leavingTheClassesBeforeTheirAnswerKeepsTheAppRunning() {
        // Opens the section and leaves it before its answers arrive; the helper then checks that
        // the menu is still shown.
        AppTestSupport.leaveSectionBeforeTheAnswers(R.id.buttonAssistants)
    }

    @Test
    fun aClassWithoutATitleIsLeftOutOfTheSearch() {
        // The second class has no title, so Gson leaves its title null.
        val classes = Gson().fromJson("""{"classes":[{"id":1,"title":"WOD Tarde"},{"id":2}]}""", ClassesResponse::class.java).classes
        // The adapter is built directly with the application context and a click handler that does
        // nothing.
        val adapter = ClassesAdapter(AppTestSupport.app, classes) {}
        // Filter results are published through the main looper, so each count is awaited; the
        // class without a title is not matched, and an empty query brings back both classes.
        adapter.filter.filter("tarde")
        idleUntil { adapter.itemCount == 1 }
        adapter.filter.filter("")
        idleUntil { adapter.itemCount == 2 }
    }
}
