/*
 * Robolectric tests of the main screen's navigation: menu buttons, drawer entries, back handling,
 * recreation, log out and screens still in construction. shown waits until no RecyclerView under
 * content_frame still holds ItemDefaultAdapter, and only then reads the top fragment, so
 * assertions never race a loading screen. frames advances the main looper in 16 ms steps and steps
 * the drawer's scroll, which lets the drawer finish opening or closing. tapRow builds on frames to
 * scroll a row into view, click it and return its first text. Each test starts StubServers first,
 * and most sign in through AppTestSupport.
 */
package com.taltenex.atomcoach.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.assistants.AssistantsHomeFragment
import com.taltenex.atomcoach.birthday.BirthdayFragment
import com.taltenex.atomcoach.dommy.InConstructionFragment
import com.taltenex.atomcoach.login.LoginActivity
import com.taltenex.atomcoach.partners.PartnerAdapter
import com.taltenex.atomcoach.partners.PartnersFragment
import com.taltenex.atomcoach.profileuser.ProfileUserFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.Settings
import com.taltenex.atomcoach.wod_routine.WodRoutineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    @Before
    fun servers() = StubServers.start()

    /**
     * Each menu button is paired with the fragment class it must open. The first test walks these
     * pairs in order and backs out to MenuFragment between them.
     */
    private val sections = listOf(
        R.id.buttonPartners to PartnersFragment::class.java,
        R.id.buttonWods to WodRoutineFragment::class.java,
        R.id.buttonAssistants to AssistantsHomeFragment::class.java,
        R.id.buttonProfile to InConstructionFragment::class.java,
        R.id.buttonBirthday to BirthdayFragment::class.java)

    /** The screen on top, once its lists have left the app's loading rows (its answers are in). */
    private fun MainActivity.shown(): Fragment? {
        // loaded walks the whole view tree of content_frame, so a list nested at any depth still
        // counts.
        idleUntil { loaded(findViewById(R.id.content_frame)) }
        return supportFragmentManager.findFragmentById(R.id.content_frame)
    }

    /**
     * Returns false as soon as any RecyclerView still holds ItemDefaultAdapter. Views that are
     * neither lists nor groups count as loaded, so a screen without lists passes at once.
     */
    private fun loaded(view: View): Boolean = when (view) {
        is RecyclerView -> view.adapter !is ItemDefaultAdapter
        is ViewGroup -> (0 until view.childCount).all { loaded(view.getChildAt(it)) }
        else -> true
    }

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawerLayout)

    /** Runs display frames (the drawer's slide and list layouts move on), and answers arrive. */
    private fun MainActivity.frames() = repeat(25) {
        // 25 steps of 16 ms move looper time about 400 ms forward, enough for the drawer's slide
        // and the list layouts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // Steps the drawer's settling each frame; without it the drawer may not reach its fully
        // open or closed state within these frames.
        drawer().computeScroll()
        // The real sleep gives background threads time to post their answers to the main looper.
        Thread.sleep(8)
    }

    /** Taps a list's row as a user does (scrolled into view); returns the row's first text. */
    private fun MainActivity.tapRow(list: RecyclerView, position: Int): String {
        // The row must be laid out first: findViewHolderForAdapterPosition returns null for a row
        // that is off screen, and the !! below turns that into a failure.
        list.scrollToPosition(position)
        frames()
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        row.performClick()
        return AppTestSupport.visibleTexts(row).first()
    }

    @Test
    fun menuButtonsAndDrawerEntriesOpenEachSection() {
        val main = AppTestSupport.signIn() as MainActivity
        // Signing in lands on the menu, which every later back press must return to.
        assertTrue(main.shown() is MenuFragment)
        for ((button, section) in sections) {
            main.findViewById<View>(button).performClick()
            assertEquals(section, main.shown()!!.javaClass)
            // Back pops the section that the button pushed, leaving MenuFragment on top again.
            main.onBackPressed()
            assertTrue(main.shown() is MenuFragment)
        }

        // The drawer lists home first, then the sections in its own order.
        val drawerOrder = listOf(MenuFragment::class.java, PartnersFragment::class.java,
            WodRoutineFragment::class.java, AssistantsHomeFragment::class.java,
            InConstructionFragment::class.java, BirthdayFragment::class.java)
        // Positions are walked from last to first (5 down to 0), so "Inicio" is tapped last and
        // the back stack check below sees the state it leaves. Each pass opens the drawer through
        // the home item, taps one row and checks that the drawer closed; the titles are reversed
        // at the end to compare them in drawer order.
        val titles = drawerOrder.indices.reversed().map { position ->
            shadowOf(main).clickMenuItem(android.R.id.home)
            main.frames()
            val title = main.tapRow(main.findViewById(R.id.recyclerViewMenuMain), position)
            main.frames()
            assertEquals(drawerOrder[position], main.shown()!!.javaClass)
            assertFalse(main.drawer().isDrawerOpen(GravityCompat.START))
            title
        }
        assertEquals(listOf("Inicio", "Socios", "WODs y rutinas", "Asistencias", "Perfil", "Cumpleaños"), titles.reversed())
        // "Inicio" pops every section opened from the drawer, and none of them comes back in
        // between (a screen brought back sends its request, whose answer then finds no view).
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun backClosesTheDrawerBeforeLeavingTheSection() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonBirthday).performClick()
        assertTrue(main.shown() is BirthdayFragment)

        // The home (up) item opens the drawer on top of the section.
        shadowOf(main).clickMenuItem(android.R.id.home)
        main.frames()
        assertTrue(main.drawer().isDrawerOpen(GravityCompat.START))
        // With the drawer open, the first back only closes it, and the section stays shown.
        main.onBackPressed()
        main.frames()
        assertFalse(main.drawer().isDrawerOpen(GravityCompat.START))
        assertTrue(main.shown() is BirthdayFragment)

        // The second back leaves the section for the menu.
        main.onBackPressed()
        assertTrue(main.shown() is MenuFragment)
    }

    @Test
    fun turningThePhoneOnASectionStartsTheMainScreenAgainAtTheMenu() {
        AppTestSupport.signIn()
        // A new MainActivity is built here rather than the one returned by signIn, so it can be
        // recreated through its controller.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        controller.get().findViewById<View>(R.id.buttonPartners).performClick()
        assertTrue(controller.get().shown() is PartnersFragment)

        // recreate runs the same path as a configuration change such as rotation. The menu must
        // come back with an empty back stack instead of the partners section.
        val main = controller.recreate().get()
        assertTrue(main.shown() is MenuFragment)
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
        // Buttons are wired again on the recreated activity, so a section still opens.
        main.findViewById<View>(R.id.buttonBirthday).performClick()
        assertTrue(main.shown() is BirthdayFragment)
    }

    @Test
    fun logOutClearsTheTokenAndOpensLogin() {
        val main = AppTestSupport.signIn() as MainActivity
        // A signed-in session has a non-empty stored token, which log out must clear.
        assertTrue(Settings.getCurrentToken()!!.isNotEmpty())
        main.findViewById<View>(R.id.exitButton).performClick()
        // Log out leaves an empty string as the token, not null.
        assertEquals("", Settings.getCurrentToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun profileProgressAndNutritionAreInConstruction() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonProfile).performClick()
        assertTrue(main.shown() is InConstructionFragment)
        // The in-construction screen's close button returns to the menu, like back.
        main.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(main.shown() is MenuFragment)

        main.findViewById<View>(R.id.buttonPartners).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.adapter is PartnerAdapter }
        // Tapping the first partner opens that member's profile, whose option list is checked
        // below.
        main.tapRow(main.findViewById(R.id.recyclerViewPartners), 0)
        val profile = main.shown() as ProfileUserFragment
        val options = profile.requireView().findViewById<RecyclerView>(R.id.recyclerViewOption)
        // Option rows 2 and 3 must carry the progress and nutrition titles. Each opens
        // InConstructionFragment, and back returns to the profile with its app bar title shown
        // again.
        for ((position, title) in listOf(2 to R.string.progress, 3 to R.string.nutrition)) {
            assertEquals(main.getString(title), main.tapRow(options, position))
            assertTrue(main.shown() is InConstructionFragment)
            main.onBackPressed()
            assertTrue(main.shown() is ProfileUserFragment)
            assertEquals(main.getString(R.string.profile), main.findViewById<TextView>(R.id.appbarTitle).text)
        }
    }
}
