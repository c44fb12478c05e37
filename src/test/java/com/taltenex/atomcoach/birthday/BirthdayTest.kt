/*
 * Robolectric tests of the birthday section of the main screen, run against StubServers, which are
 * started before each test. Each test signs in through AppTestSupport and opens the section with
 * openBirthdays. It then compares the list's visible texts with expected values: either the
 * members read from the stubs' data file or an error message. The error test gets its message by
 * calling the fragment's presenter directly. One test only hands the birthday button to a shared
 * helper that leaves the section before its answers arrive.
 */
package com.taltenex.atomcoach.birthday

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BirthdayTest {

    @Before
    fun servers() = StubServers.start()

    private fun MainActivity.openBirthdays(): RecyclerView {
        findViewById<View>(R.id.buttonBirthday).performClick()
        // The safe call covers the moment before the fragment's view is inflated. Until the answer
        // arrives, the list holds another adapter, so waiting for BirthdayAdapter means the rows
        // come from the server.
        idleUntil { findViewById<RecyclerView>(R.id.recyclerViewBirthday)?.adapter is BirthdayAdapter }
        return findViewById(R.id.recyclerViewBirthday)
    }

    @Test
    fun birthdaysOfThisMonthInTheCoachsBranch() {
        // The data file's members of branch 1 born in this month, by day.
        val members = JSONObject(File(System.getProperty("stubs.dir", "stubs"), "api/data.json").readText())
            .getJSONArray("members").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .filter { it.getInt("branch_id") == 1 && it.getString("birth_date").substring(5, 7).toInt() == LocalDate.now().monthValue }
            .sortedBy { it.getString("birth_date").substring(8) }
        // birth_date is read as yyyy-MM-dd, which LocalDate.parse below also requires. Characters
        // 5 to 7 give the month and the text from 8 gives the day, so 2001-03-09 is month 3, day
        // "09". Sorting the day strings works because the days are zero-padded.
        val list = (AppTestSupport.signIn() as MainActivity).openBirthdays()
        // childCount counts only the attached rows, so this wait assumes every birthday of the
        // month fits on screen at once.
        idleUntil { list.childCount == members.size }
        // Each member gives two texts, its name and then its date in "dd MMM yyyy". For example,
        // 2001-03-09 becomes "09 Mar 2001" under an English default locale.
        assertEquals(members.flatMap { listOf(it.getString("name"), LocalDate.parse(it.getString("birth_date"))
            .format(DateTimeFormatter.ofPattern("dd MMM yyyy"))) }, visibleTexts(list))
    }

    @Test
    fun leavingBeforeTheBirthdaysAnswerKeepsTheAppRunning() {
        AppTestSupport.leaveSectionBeforeTheAnswers(R.id.buttonBirthday)
    }

    @Test
    fun anErrorBodysMessageTakesThePlaceOfTheList() {
        val main = AppTestSupport.signIn() as MainActivity
        val list = main.openBirthdays()
        // The presenter is taken from the fragment shown in content_frame, so its answer lands in
        // the same list that openBirthdays returned.
        val screen = main.supportFragmentManager.findFragmentById(R.id.content_frame) as BirthdayFragment
        // The month argument is not a valid month, so the answer is an error body, and its message
        // becomes the list's only visible text.
        screen.presenter.onRequestBirthday(1, "marzo", "", "")
        idleUntil { visibleTexts(list) == listOf("Invalid date in month: 'marzo'") }
    }
}
