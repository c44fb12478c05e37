/*
 * Drives the running app under Robolectric against the stub servers to add members to a class's
 * attendee list. Each test signs in, opens the assistants section, opens a class found by its
 * title, and opens the member search from its attendee list. It then ticks members by name and
 * confirms. The helpers must run in that order, because each one waits on the main looper for the
 * fragment or adapter the previous step brings up. Results are read both from the screen's texts
 * and from the attendee adapter's data.
 */
package com.taltenex.atomcoach.assistants

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.rowWith
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListFragment
import com.taltenex.atomcoach.assistants.searchpartner.AssistantAddAdapter
import com.taltenex.atomcoach.assistants.searchpartner.SearchPartherFragment
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.util.NoResultAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddMembersTest {

    /**
     * Runs before every test, so the stub servers are up before any sign-in.
     */
    @Before
    fun servers() = StubServers.start()

    /** Opens today's class from the menu (searching its title) and waits for its attendees. */
    private fun MainActivity.openClass(title: String): AssistantListFragment {
        val classes = findViewById<RecyclerView>(R.id.recyclerViewAssistant)
        // Setting the text and then firing the search editor action plays a user typing the title
        // and pressing search.
        findViewById<EditText>(R.id.editTextSearch).apply { setText(title) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Waits until the filtered list holds exactly one class and that row can be found, so the
        // tap below hits the searched class.
        idleUntil { classes.adapter is ClassesAdapter && classes.adapter!!.itemCount == 1 && rowWith(classes, title) != null }
        rowWith(classes, title)!!.performClick()
        // The fragment is looked up by tag; a non-null adapter means its attendees have arrived.
        idleUntil { (supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") as? AssistantListFragment)?.adapter != null }
        return supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") as AssistantListFragment
    }

    /**
     * Names are in adapter order; the !! fails the test if a reservation has no member.
     */
    private fun AssistantListFragment.names() = adapter!!.data.map { it.memberEnd!!.name }

    /** Taps "add" on the attendee list and waits for the first page of members. */
    private fun MainActivity.openSearch(list: AssistantListFragment): SearchPartherFragment {
        list.requireView().findViewById<View>(R.id.imageViewAdd).performClick()
        // Waits until the search fragment exists and its first page of members is bound.
        idleUntil { (supportFragmentManager.findFragmentByTag("FRAGMENT_SEARCH_PARTHER") as? SearchPartherFragment)?.adapter != null }
        return supportFragmentManager.findFragmentByTag("FRAGMENT_SEARCH_PARTHER") as SearchPartherFragment
    }

    private fun SearchPartherFragment.results() = requireView().findViewById<RecyclerView>(R.id.recyclerViewAssistantList)

    /** Searches the member's name and ticks the member found. */
    private fun SearchPartherFragment.pick(name: String) {
        requireView().findViewById<EditText>(R.id.editTextSearch).apply { setText(name) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { results().adapter is AssistantAddAdapter && rowWith(results(), name) != null }
        // Taps the row's check box, not the row itself, to tick the member.
        rowWith(results(), name)!!.findViewById<View>(R.id.checkAssist).performClick()
    }

    private fun MainActivity.start(): MainActivity {
        findViewById<View>(R.id.buttonAssistants).performClick()
        idleUntil { findViewById<RecyclerView>(R.id.recyclerViewAssistant)?.adapter is ClassesAdapter }
        return this
    }

    @Test
    fun addMembersToAClass() {
        val main = (AppTestSupport.signIn() as MainActivity).start()
        val list = main.openClass("WOD Tarde")
        // This snapshot is taken before any additions, so later assertions can expect it followed
        // by the new names.
        val before = list.names()
        val search = main.openSearch(list)
        // Active members of the branch, by pages of 10, less the class's own six.
        assertEquals(9, search.results().adapter!!.itemCount)
        // Scrolling to the last of the nine rows makes the list ask for the next page.
        search.results().scrollToPosition(8)
        idleUntil { search.results().adapter!!.itemCount > 9 }
        // The second page brings five more rows, giving 14.
        assertEquals(14, search.results().adapter!!.itemCount)
        search.results().scrollToPosition(13)
        // None of the members already in the class appear anywhere in the results.
        assertTrue(visibleTexts(search.results()).none { it in before })

        search.pick("Sergio Medina")
        search.pick("Karla Domínguez")
        // The chips show the ticked members in the order they were picked.
        assertEquals(listOf("Sergio Medina", "Karla Domínguez"), visibleTexts(search.requireView().findViewById<FlexboxLayout>(R.id.flexbox)))
        search.requireView().findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil { "2 of 2 members reserved" in visibleTexts(main.window.decorView) }
        // The added members are appended to the attendee list in the order they were picked.
        assertEquals(before + listOf("Sergio Medina", "Karla Domínguez"), list.names())

        // This adapter is kept so that a reload can be detected by identity (!==) below.
        val classes = main.findViewById<RecyclerView>(R.id.recyclerViewAssistant).adapter
        list.requireView().findViewById<View>(R.id.buttonAccept).performClick()
        // Saved, the attendee list closes and today's classes load again.
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewAssistant).adapter.let { it !== classes && it is ClassesAdapter } }
        val again = main.openClass("WOD Tarde")
        assertEquals(before + listOf("Sergio Medina", "Karla Domínguez"), again.names())
        // Only selected attendees are listed: the new members arrive ticked, after the one
        // attendee who was already ticked.
        assertEquals(listOf("Quetzal Ramos", "Sergio Medina", "Karla Domínguez"),
            again.adapter!!.data.filter { it.isSelected!! }.map { it.memberEnd!!.name })
    }

    @Test
    fun aFullClassTakesOnlyWhomItHasRoomForAndSaysWhy() {
        val main = (AppTestSupport.signIn() as MainActivity).start()
        val list = main.openClass("Open Box")
        val search = main.openSearch(list)
        search.pick("Héctor Ortiz")
        search.pick("Yolanda Vega")
        search.requireView().findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil { "1 of 2 members reserved (the class is full)" in visibleTexts(main.window.decorView) }
        // The refused member is absent, and the accepted one is appended after the existing
        // attendees.
        assertEquals(listOf("María Fuentes", "Pablo Guzmán", "Quetzal Ramos", "Héctor Ortiz"), list.names())

        val full = main.openSearch(list)
        full.pick("Yolanda Vega")
        full.requireView().findViewById<View>(R.id.buttonAccept).performClick()
        // Once the class is full, the refusal is shown inside the results list itself.
        idleUntil { "No member was reserved: the class is full" in visibleTexts(full.results()) }
    }

    @Test
    fun aChipUnticksItsMemberAfterASearchThatFindsNoOne() {
        val main = (AppTestSupport.signIn() as MainActivity).start()
        val search = main.openSearch(main.openClass("WOD Tarde"))
        search.pick("Yolanda Vega")
        search.requireView().findViewById<EditText>(R.id.editTextSearch).apply { setText("Nadie") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { search.results().adapter is NoResultAdapter }
        val chips = search.requireView().findViewById<FlexboxLayout>(R.id.flexbox)
        chips.getChildAt(0).performClick()
        assertEquals(0, chips.childCount)
    }
}
