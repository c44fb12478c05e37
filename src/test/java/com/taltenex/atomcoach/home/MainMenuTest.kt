package com.taltenex.atomcoach.home

import android.os.Looper
import android.view.View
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
import com.taltenex.atomcoach.util.Settings
import com.taltenex.atomcoach.wod_routine.WodRoutineFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    @Before
    fun servers() = StubServers.start()

    private val sections = listOf(
        R.id.buttonPartners to PartnersFragment::class.java,
        R.id.buttonWods to WodRoutineFragment::class.java,
        R.id.buttonAssistants to AssistantsHomeFragment::class.java,
        R.id.buttonProfile to InConstructionFragment::class.java,
        R.id.buttonBirthday to BirthdayFragment::class.java)

    private fun MainActivity.shown(): Fragment? {
        idleUntil { true }
        return supportFragmentManager.findFragmentById(R.id.content_frame)
    }

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawerLayout)

    /** Lets the drawer's slide finish, frame by frame (a frame's drawing moves it on). */
    private fun MainActivity.settle() = repeat(40) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        drawer().computeScroll()
    }

    private fun MainActivity.tapDrawerItem(position: Int) {
        val list = findViewById<RecyclerView>(R.id.recyclerViewMenuMain)
        println("DBG list ${list.width}x${list.height} children=${list.childCount} items=${list.adapter?.itemCount} lm=${list.layoutManager} shown=${list.isShown} drawer=${drawer().width}x${drawer().height} lr=${list.isLayoutRequested}")
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun menuButtonsAndDrawerEntriesOpenEachSection() {
        val main = AppTestSupport.signIn() as MainActivity
        assertTrue(main.shown() is MenuFragment)
        for ((button, section) in sections) {
            main.findViewById<View>(button).performClick()
            assertEquals(section, main.shown()!!.javaClass)
            main.onBackPressed()
            assertTrue(main.shown() is MenuFragment)
        }

        // The drawer lists home first, then the sections in its own order.
        val drawerOrder = listOf(MenuFragment::class.java, PartnersFragment::class.java,
            WodRoutineFragment::class.java, AssistantsHomeFragment::class.java,
            InConstructionFragment::class.java, BirthdayFragment::class.java)
        for (position in drawerOrder.indices.reversed()) {
            main.drawer().openDrawer(GravityCompat.START)
            main.settle()
            if (position == 0) assertEquals(listOf("Inicio", "Socios", "WODs y rutinas", "Asistencias", "Perfil", "Cumpleaños"),
                AppTestSupport.visibleTexts(main.findViewById(R.id.recyclerViewMenuMain)))
            main.tapDrawerItem(position)
            main.settle()
            assertEquals(drawerOrder[position], main.shown()!!.javaClass)
            assertFalse(main.drawer().isDrawerOpen(GravityCompat.START))
        }
        // "Inicio" pops every section opened from the drawer.
        assertEquals(0, main.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun backClosesTheDrawerBeforeLeavingTheSection() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonBirthday).performClick()
        assertTrue(main.shown() is BirthdayFragment)

        shadowOf(main).clickMenuItem(android.R.id.home)
        main.settle()
        assertTrue(main.drawer().isDrawerOpen(GravityCompat.START))
        main.onBackPressed()
        main.settle()
        assertFalse(main.drawer().isDrawerOpen(GravityCompat.START))
        assertTrue(main.shown() is BirthdayFragment)

        main.onBackPressed()
        assertTrue(main.shown() is MenuFragment)
    }

    @Test
    fun logOutClearsTheTokenAndOpensLogin() {
        val main = AppTestSupport.signIn() as MainActivity
        assertTrue(Settings.getCurrentToken()!!.isNotEmpty())
        main.findViewById<View>(R.id.exitButton).performClick()
        assertEquals("", Settings.getCurrentToken())
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun profileProgressAndNutritionAreInConstruction() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonProfile).performClick()
        assertTrue(main.shown() is InConstructionFragment)
        main.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(main.shown() is MenuFragment)

        main.findViewById<View>(R.id.buttonPartners).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.adapter is PartnerAdapter }
        main.findViewById<RecyclerView>(R.id.recyclerViewPartners).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        main.shown()
        val profile = main.supportFragmentManager.findFragmentByTag("FRAGMENT_PROFILE_USER") as ProfileUserFragment
        val options = profile.requireView().findViewById<RecyclerView>(R.id.recyclerViewOption)
        for (position in listOf(2, 3)) { // progress, nutrition
            main.shown()
            options.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            assertTrue(main.shown() is InConstructionFragment)
            main.onBackPressed()
            assertTrue(main.shown() is ProfileUserFragment)
        }
    }
}
