/*
 * Checks a member's profile screen and the presenters behind it, against stub servers started
 * before each test. openProfile signs in, filters the partners list down to a single member and
 * opens that member's profile fragment. The UI tests read the status, data, options and plan
 * screens, and back navigation through the app bar title. The Answers view collects replies when
 * UserPresenter and MemberDataPresenter are driven directly, so the same tests also cover invalid
 * sessions, server error bodies and parsed payments.
 */
package com.taltenex.atomcoach.profileuser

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
import com.taltenex.atomcoach.model.payment.PaymentResponse
import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.partners.PartnerAdapter
import com.taltenex.atomcoach.profileuser.infomember.MemberDataContract
import com.taltenex.atomcoach.profileuser.infomember.MemberDataPresenter
import com.taltenex.atomcoach.profileuser.infomember.PlanAdapter
import com.taltenex.atomcoach.util.Settings
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileUserTest {

    @Before
    fun servers() = StubServers.start()

    /** Signs in, opens Partners, searches the name and taps the one member found. */
    private fun openProfile(name: String): Pair<MainActivity, View> {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonPartners).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.adapter is PartnerAdapter }
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewPartners)
        // Sets the query and fires the keyboard search action, which is how the partners screen
        // starts its search.
        main.findViewById<EditText>(R.id.editTextSearch).apply { setText(name) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The filter, the adapter and the layout finish at different times, so the wait needs a
        // single item that is also laid out as a child before it can be tapped.
        idleUntil { list.adapter is PartnerAdapter && list.adapter!!.itemCount == 1 && list.childCount == 1 }
        list.getChildAt(0).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_USER")?.view != null }
        return main to main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_USER")!!.requireView()
    }

    /**
     * The app bar's visible texts, used to tell which screen is on top.
     */
    private fun title(main: MainActivity) = AppTestSupport.visibleTexts(main.findViewById(R.id.appbar))

    @Test
    fun profileShowsTheMembersStatusDataAndOptions() {
        val (main, profile) = openProfile("ana torres")
        assertEquals(listOf("Perfil"), title(main))
        assertEquals("Ana Torres", profile.findViewById<TextView>(R.id.textViewName).text)
        assertEquals("Fuerza Norte Box", profile.findViewById<TextView>(R.id.textViewBranch).text)
        // Birth date, then weight and height, on two lines joined by a newline.
        assertEquals("01 Jan 1980\n55.0 kg. 1.55 m.", profile.findViewById<TextView>(R.id.textViewUserData).text)
        assertEquals("Activo", profile.findViewById<TextView>(R.id.buttonStatus).text)
        assertTrue(profile.findViewById<View>(R.id.buttonAddWod).isShown)
        assertFalse(profile.findViewById<View>(R.id.buttonAddRoutine).isShown)
        val options = profile.findViewById<RecyclerView>(R.id.recyclerViewOption)
        // The adapter holds four options, but only the first one is read here, as a title and its
        // subtitle.
        assertEquals(4, options.adapter!!.itemCount)
        assertEquals(listOf("Historial de WODs", "WODs asignados al socio"), AppTestSupport.visibleTexts(options.getChildAt(0)))

        // Back removes the profile fragment, and the title goes back to the partners list's.
        main.onBackPressed()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_USER") == null }
        assertEquals(listOf("Socios"), title(main))
    }

    @Test
    fun expiredGymMemberShowsExpiredAndTheRoutineButton() {
        val (_, profile) = openProfile("benjamin")
        assertEquals("Vencido", profile.findViewById<TextView>(R.id.buttonStatus).text)
        assertTrue(profile.findViewById<View>(R.id.buttonAddRoutine).isShown)
        assertFalse(profile.findViewById<View>(R.id.buttonAddWod).isShown)
    }

    /**
     * Formats today shifted by offset days in the default locale, so expected dates follow the
     * stub server's relative dates; a negative offset is in the past.
     */
    private fun day(offset: Int, pattern: String = "dd MMM yyyy"): String = SimpleDateFormat(pattern)
        .format(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time)

    @Test
    fun statusButtonListsTheMembersPlan() {
        val (main, profile) = openProfile("walter")
        profile.findViewById<View>(R.id.buttonStatus).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPlan)?.adapter is PlanAdapter }
        assertEquals(listOf("Membresías"), title(main))
        // The plan shows as valid until 20 days ago, so the plan screen prints a past end date as
        // it stands.
        assertEquals(listOf("Mensual ilimitado", "Clases disponibles: 30", "Duración: 30 días", "Vigente hasta ${day(-20)}"),
            AppTestSupport.visibleTexts(main.findViewById(R.id.recyclerViewPlan)))

        main.onBackPressed()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_PLAN") == null }
        assertEquals(listOf("Perfil"), title(main))
    }

    /** A view that keeps what the presenters hand it. */
    private class Answers : UserContract.View, MemberDataContract.View {
        var member: MemberResponse? = null
        var payments: PaymentResponse? = null
        var error: String? = null
        var invalidSession = false
        /**
         * Set by showProgress and cleared by hideProgress, so a test can check that the spinner is
         * hidden after an answer.
         */
        var progress = false
        /**
         * The first callback with data, an error or an invalid session ends an answer wait;
         * progress changes do not.
         */
        val done get() = member != null || payments != null || error != null || invalidSession
        override fun successResponseMember(members: MemberResponse) { member = members }
        override fun successResponsePersonalWods(personalWodResponse: PersonalWodResponse) {}
        override fun successResponsePayments(paymentResponse: PaymentResponse) { payments = paymentResponse }
        override fun errorMessage(message: String) { error = message }
        override fun showMessage(message: String) {}
        override fun showProgress() { progress = true }
        override fun hideProgress() { progress = false }
        override fun showInvalidSession() { invalidSession = true }
    }

    /**
     * Runs one presenter request against a fresh Answers view and spins the main looper until
     * done.
     */
    private fun answer(request: (Answers) -> Unit) = Answers().also { request(it); idleUntil { it.done } }

    @Test
    fun memberModelsReadAnswersAndErrorBodies() {
        Settings.saveToken("not-a-token")
        assertTrue(answer { MemberDataPresenter(it).onRequestMember("1") }.invalidSession)
        // The invalid-session path must also call hideProgress, leaving progress false.
        assertTrue(answer { UserPresenter(it).onRequestMember("1") }.run { invalidSession && !progress })

        AppTestSupport.signIn()
        assertEquals("Member 999 does not exist", answer { MemberDataPresenter(it).onRequestMember("999") }.error)
        // The progress flag must also be cleared after an error.
        assertEquals("Member 999 does not exist", answer { UserPresenter(it).onRequestPayments("999") }.also { assertFalse(it.progress) }.error)
        assertEquals("Ana Torres", answer { UserPresenter(it).onRequestMember("1") }.member!!.member.name)
        val payments = answer { UserPresenter(it).onRequestPayments("1") }.payments!!.payments
        assertEquals(listOf(900f, 900f), payments.map { it.price })
        // Payments arrive newest first: the one started 10 days ago comes before the one started
        // 40 days ago, with dates in day-month-year form.
        assertEquals(listOf(day(-10, "dd-MM-yyyy"), day(-40, "dd-MM-yyyy")), payments.map { it.startAt })
    }

    @Test
    fun leavingThePlanBeforeItsAnswerKeepsTheAppRunning() {
        val (main, profile) = openProfile("walter")
        profile.findViewById<View>(R.id.buttonStatus).performClick()
        AppTestSupport.leaveBeforeTheAnswers(main)
        // Leaving before the plan reply arrives must not crash; the profile stays on screen with
        // its status button.
        assertTrue(profile.findViewById<View>(R.id.buttonStatus).isShown)
    }

    @Test
    fun comingBackToTheProfileListsEachOptionOnce() {
        val (main, _) = openProfile("walter")
        val profile = main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_USER")!!
        // Opening another drawer entry destroys the profile fragment's view, and back rebuilds it.
        // The option count must still be 4, so rebuilding does not add the options again.
        main.findViewById<RecyclerView>(R.id.recyclerViewMenuMain).getChildAt(4).performClick()
        idleUntil { profile.view == null }
        main.onBackPressed()
        idleUntil { profile.view != null }
        assertEquals(4, profile.requireView().findViewById<RecyclerView>(R.id.recyclerViewOption).adapter!!.itemCount)
    }
}
