/*
 * Tests a member's WOD history: through the UI, through PersonalWodsAdapter's filter, and through
 * HistoryWodPresenter. The UI test opens the history from a member's options. It checks the row's
 * long date format, opens one WOD's details and goes back. The filter tests build the adapter from
 * JSON parsed with Gson. They run queries asynchronously, waiting for the filter's completion
 * callback before reading the item count. The presenter test uses a recording view to check an
 * invalid session and a server error message.
 */
package com.taltenex.atomcoach.wod

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.util.Settings
import com.taltenex.atomcoach.wod.historywod.HistoryWodContract
import com.taltenex.atomcoach.wod.historywod.HistoryWodPresenter
import com.taltenex.atomcoach.wod.historywod.PersonalWodsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryWodTest {

    @Before
    fun servers() = StubServers.start()

    @Test
    fun wodHistoryListsTheMembersWodsAndOpensOne() {
        val main = AppTestSupport.openMemberOption("Ana Torres", R.string.wod_history)
        var row: View? = null
        // Waits until the history row is bound and keeps it for the checks below.
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewHistory)?.let { AppTestSupport.rowWith(it, "Intervalos de remo") }.also { row = it } != null }
        val title = main.findViewById<TextView>(R.id.appbarTitle)
        assertEquals("Historial de WODs", title.text)
        assertTrue(AppTestSupport.rowWith(main.findViewById(R.id.recyclerViewHistory), "Técnica de snatch") != null)
        val date = visibleTexts(row!!)[1]
        // The row's second text is a long date, with a leading space, a weekday, a two-digit day,
        // "De", a month and "Del" before a four-digit year.
        assertTrue(date, date.matches(Regex(" [A-Z][a-z]+day \\d\\d De [A-Z][a-z]+ Del \\d{4}")))

        row!!.performClick()
        idleUntil { main.findViewById<View>(R.id.textVieResume) != null }
        val details = main.supportFragmentManager.findFragmentByTag("FRAGMENT_HISTORY_DETAILS")!!.requireView()
        // The details screen repeats the row's date string exactly and formats the duration as "25
        // min, 0 sec".
        assertEquals(listOf("Nombre", "Intervalos de remo", "Fecha", date, "Tiempo", "25 min, 0 sec", "Descripción del WOD"),
            visibleTexts(details))
        assertEquals("Detalle del WOD", title.text)

        // Back removes the details screen and restores the history title.
        main.onBackPressedDispatcher.onBackPressed()
        idleUntil { main.findViewById<View>(R.id.textVieResume) == null }
        assertEquals("Historial de WODs", title.text)
    }

    @Test
    fun searchMatchesTitleOrDateAndAnEmptyQueryBringsAllBack() {
        val wods = Gson().fromJson("""{"personal_wods": [
            {"title": "Intervalos de remo", "start": "2024-03-05T00:00:00.000Z"},
            {"title": "Fuerza", "start": "2024-04-10T00:00:00.000Z"},
            {"title": "Remo largo", "start": "2024-04-11T00:00:00.000Z"}]}""", PersonalWodResponse::class.java)
        val adapter = PersonalWodsAdapter(AppTestSupport.app, wods.personalWods) {}
        // The filter runs off the main thread and its listener runs on the main looper, so the
        // count is read only after the listener has set done.
        fun search(query: String): Int {
            var done = false
            adapter.filter.filter(query) { done = true }
            idleUntil { done }
            return adapter.itemCount
        }
        // Titles match case-insensitively, giving both rowing WODs. "april" matches the two April
        // dates, and "tuesday 05" matches only the 5 March 2024 entry. A query with no match
        // leaves none, and an empty query restores all 3.
        assertEquals(2, search("REMO"))
        assertEquals(2, search("april"))
        assertEquals(1, search("tuesday 05"))
        assertEquals(0, search("natación"))
        assertEquals(3, search(""))
    }

    @Test
    fun searchPassesOverAnEntryWithoutTitle() {
        val wods = Gson().fromJson("""{"personal_wods": [{"start": "2024-03-05T00:00:00.000Z"},
            {"title": "Remo", "start": "2024-04-10T00:00:00.000Z"}]}""", PersonalWodResponse::class.java)
        val adapter = PersonalWodsAdapter(AppTestSupport.app, wods.personalWods) {}
        var done = false
        adapter.filter.filter("remo") { done = true }
        idleUntil { done }
        // The entry without a title is passed over rather than failing the filter, so only "Remo"
        // remains.
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun leavingTheHistoryBeforeItsAnswerKeepsTheAppRunning() {
        val main = AppTestSupport.openMemberOption("Ana Torres", R.string.wod_history)
        AppTestSupport.leaveBeforeTheAnswers(main)
        // Leaving before the history reply arrives must not crash; the options list stays on
        // screen.
        assertTrue(main.findViewById<View>(R.id.recyclerViewOption).isShown)
    }

    /** A view that keeps what the presenter hands it. */
    private class Answers : HistoryWodContract.View {
        var wods: PersonalWodResponse? = null
        var error: String? = null
        var invalidSession = false
        override fun successResponseHistoryWods(personalWodResponse: PersonalWodResponse) { wods = personalWodResponse }
        override fun errorMessage(message: String) { error = message }
        override fun showMessage(message: String) {}
        override fun showProgress() {}
        override fun hideProgress() {}
        override fun showInvalidSession() { invalidSession = true }
    }

    /**
     * Starts the history request for the member and waits until it has data, an error or an
     * invalid session.
     */
    private fun request(memberId: String) = Answers().also {
        HistoryWodPresenter(it).onRequestHistoryWods(memberId)
        idleUntil { it.wods != null || it.error != null || it.invalidSession }
    }

    @Test
    fun errorAnswersGiveTheirMessageOrEndTheSession() {
        Settings.saveToken("not-a-token")
        assertTrue(request("1").invalidSession)

        AppTestSupport.signIn()
        assertEquals("Member 999 does not exist", request("999").error)
    }
}
