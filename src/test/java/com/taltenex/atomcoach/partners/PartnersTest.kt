/*
 * Robolectric tests of the partners (members) list: search and opening a profile, paging by
 * scroll, dropping answers that arrive too late, server-side filters, an unauthorized answer and
 * coming back to the list. UI tests open the section with openPartners, which waits for
 * PartnerAdapter. names binds every adapter position into a new view holder, so it also sees rows
 * that are off screen. Filter tests skip the UI: request drives PartnersPresenter with the Answers
 * view and waits for whichever of its three outcomes comes first.
 */
package com.taltenex.atomcoach.partners

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.login.LoginActivity
import com.taltenex.atomcoach.model.member.MemberFilter
import com.taltenex.atomcoach.model.member.MemberResponse
import com.taltenex.atomcoach.profileuser.ProfileUserFragment
import com.taltenex.atomcoach.util.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PartnersTest {

    @Before
    fun servers() = StubServers.start()

    private fun openPartners(main: MainActivity): PartnersFragment {
        main.findViewById<View>(R.id.buttonPartners).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.adapter is PartnerAdapter }
        // The fragment is looked up by its tag rather than by container, because later tests keep
        // it after another screen replaces it.
        return main.supportFragmentManager.findFragmentByTag("FRAGMENT_PARTNERS") as PartnersFragment
    }

    /** The name on every row of the list, each row bound as the list binds it. */
    private fun names(list: RecyclerView) = (list.adapter as PartnerAdapter).let { adapter ->
        (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }
                .itemView.findViewById<TextView>(R.id.textViewName).text.toString()
        }
    }

    @Test
    fun searchAMemberAndOpenTheProfile() {
        val main = AppTestSupport.signIn() as MainActivity
        val partners = openPartners(main)
        val list = partners.requireView().findViewById<RecyclerView>(R.id.recyclerViewPartners)
        // Each row gives two texts, a name and a state, so six texts are the first three rows.
        assertEquals(listOf("Adriana Solís", "Activo", "Ana Torres", "Activo", "Benjamín Carrillo", "Vencido"),
            AppTestSupport.visibleTexts(list).take(6))

        val search = partners.requireView().findViewById<EditText>(R.id.editTextSearch)
        // Lower case without an accent still finds the member, as the single expected row shows.
        search.setText("mendez")
        // The search runs on the keyboard's search action, not while typing.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { list.adapter is PartnerAdapter && list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Carla Méndez", "Activo"), AppTestSupport.visibleTexts(list))

        partners.requireView().findViewById<View>(R.id.imageViewCancel).performClick()
        // Cancel clears the search, and the first page of 10 rows returns. More than 4 attached
        // rows are awaited so that child 4 exists.
        idleUntil { list.adapter is PartnerAdapter && list.adapter!!.itemCount == 10 && list.childCount > 4 }
        // The fifth row is the member that the earlier search found, as the profile's name check
        // shows.
        list.getChildAt(4).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_USER")?.view != null }
        val profile = main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_USER") as ProfileUserFragment
        assertEquals("Carla Méndez", profile.member.name)
    }

    @Test
    fun scrollingLoadsEveryPageOnceAndStopsAtTheLast() {
        val partners = openPartners(AppTestSupport.signIn() as MainActivity)
        val list = partners.requireView().findViewById<RecyclerView>(R.id.recyclerViewPartners)
        // 38 members at 10 per page make 4 pages, and six scrolls leave spare passes. Each wait
        // ends when the page request finishes or the last page is reached.
        repeat(6) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            idleUntil { !partners.isLoading || partners.isLastPage }
        }
        assertTrue(partners.isLastPage)
        val names = names(list)
        // 38 distinct names mean every page was loaded once and none twice.
        assertEquals(38, names.size)
        assertEquals(38, names.toSet().size)
        assertEquals("Zacarías León", names.last())
    }

    /** Runs the main looper for two seconds, long enough for every pending answer. */
    private fun settle() = System.currentTimeMillis().let { start -> idleUntil { System.currentTimeMillis() > start + 2000 } }

    @Test
    fun answersForAnEarlierListOrALeftScreenAreDropped() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonPartners).performClick()
        // A single idle inflates the fragment's view without waiting for the first page's answer.
        shadowOf(Looper.getMainLooper()).idle()
        val partners = main.supportFragmentManager.findFragmentByTag("FRAGMENT_PARTNERS") as PartnersFragment
        val list = partners.requireView().findViewById<RecyclerView>(R.id.recyclerViewPartners)
        // Searched before the first page answers: only the search's member is listed.
        partners.requireView().findViewById<EditText>(R.id.editTextSearch).apply { setText("mendez") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Two real seconds let both the first page and the search answer arrive. Only the search's
        // member stays, so the first page's answer was dropped.
        settle()
        assertEquals(listOf("Carla Méndez"), names(list))
        // Left before the list answers: the answer finds no view and is dropped.
        partners.requireView().findViewById<View>(R.id.imageViewCancel).performClick()
        // The helper leaves the screen while the reload started by cancel is still pending.
        AppTestSupport.leaveBeforeTheAnswers(main)
    }

    /** A view that keeps what the presenter hands it. */
    private class Answers : PartnersContract.View {
        /**
         * Each outcome field starts empty, and the wait in request ends once any of the three is
         * set.
         */
        var members: MemberResponse? = null
        var error: String? = null
        var invalidSession = false
        override fun successResponsePartners(members: MemberResponse) { this.members = members }
        override fun errorMessage(message: String) { error = message }
        override fun showMessage(message: String) {}
        override fun showProgress() {}
        override fun hideProgress() {}
        override fun showInvalidSession() { invalidSession = true }
    }

    private fun request(filter: MemberFilter): Answers {
        val answers = Answers()
        PartnersPresenter(answers).onRequestPartners(filter)
        // Progress and message callbacks record nothing, so only members, an error or an invalid
        // session end the wait.
        idleUntil { answers.members != null || answers.error != null || answers.invalidSession }
        return answers
    }

    @Test
    fun eachFilterChoiceNarrowsTheMembersTheServerSends() {
        AppTestSupport.signIn()
        // A total between 1 and 37 is below the 38 members, so the state filter did narrow the
        // list.
        val byState = request(MemberFilter().apply { state = "expired" }).members!!
        assertTrue(byState.total in 1..37)
        assertTrue(byState.members.all { it.state == "expired" })

        // The filter takes the plan id as text, while each member carries it as a number.
        val byPlan = request(MemberFilter().apply { membershipId = "5" }).members!!
        assertEquals(12, byPlan.total)
        assertTrue(byPlan.members.all { it.membershipId == 5 && it.branch.id == 2 })

        val byBranch = request(MemberFilter().apply { branchId = "2"; filter = "prado" }).members!!
        assertEquals(listOf("Julián Prado"), byBranch.members.map { it.name })

        // After the request the filter object holds "asc" although "desc" was set. Page 4 is the
        // last page and holds 8 members, since 38 = 10 + 10 + 10 + 8.
        val descending = MemberFilter().apply { sortDirection = "desc"; page = "4" }
        val lastPage = request(descending).members!!
        assertEquals("asc", descending.sortDirection)
        assertEquals(4, lastPage.pages)
        assertEquals(listOf("Sergio Medina", "Teresa Campos"), lastPage.members.take(2).map { it.name })
        assertEquals(8, lastPage.members.size)

        // Page 0 comes back as the server's error message instead of members.
        assertEquals("page must be 1 or more", request(MemberFilter().apply { page = "0" }).error)
    }

    @Test
    fun notAuthorizedAnswerEndsTheSession() {
        // The server does not accept this token, and MainActivity is built directly without
        // signing in.
        Settings.saveToken("not-a-token")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.buttonPartners).performClick()
        // The unauthorized answer starts login and empties the stored token.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals("", Settings.getCurrentToken())
    }

    @Test
    fun comingBackToTheListLoadsItAgainWithTheSearch() {
        val main = AppTestSupport.signIn() as MainActivity
        val partners = openPartners(main)
        partners.requireView().findViewById<EditText>(R.id.editTextSearch).apply { setText("mendez") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { (partners.view?.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.adapter as? PartnerAdapter)?.itemCount == 1 }
        // Child 4 of the drawer's list opens another section, which destroys the partners view;
        // the fragment object stays.
        main.findViewById<RecyclerView>(R.id.recyclerViewMenuMain).getChildAt(4).performClick()
        idleUntil { partners.view == null }
        // Back restores the partners screen, whose rebuilt view keeps the search text and loads
        // the list again with that search.
        main.onBackPressed()
        idleUntil { partners.view?.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.adapter is PartnerAdapter }
        assertEquals("mendez", partners.requireView().findViewById<EditText>(R.id.editTextSearch).text.toString())
        assertEquals(listOf("Carla Méndez"), names(partners.requireView().findViewById(R.id.recyclerViewPartners)))
    }
}
