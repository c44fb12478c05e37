/*
 * Robolectric tests of where InitActivity sends the app at launch, for four stored states: a new
 * install, a cached session, a cached user without tokens and a token without any session. launch
 * builds the activity from the launcher intent. settle waits until that activity starts another
 * one, then follows the intent through AppTestSupport.follow, and each test checks the class of
 * the activity it lands on.
 */
package com.taltenex.atomcoach.initapp

import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.login.LoginActivity
import com.taltenex.atomcoach.util.Settings
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InitActivityTest {

    @Before
    fun servers() = StubServers.start()

    private fun launch() = Robolectric.buildActivity(InitActivity::class.java, AppTestSupport.launcherIntent()).setup().get()

    private fun settle(init: InitActivity) = AppTestSupport.run {
        // peekNextStartedActivity leaves the started intent queued, so follow can still read it.
        idleUntil { shadowOf(init).peekNextStartedActivity() != null }
        follow(init)
    }

    @Test
    fun newInstallOpensLogin() {
        assertEquals(LoginActivity::class.java, settle(launch()).javaClass)
    }

    @Test
    fun cachedSessionOpensMainAfterTheProfileCheck() {
        AppTestSupport.signIn()
        // The saved user is cleared while the session stays, so reaching main requires the profile
        // to be fetched again; the email check below shows it was saved back.
        Settings.saveUser(null)
        assertEquals(MainActivity::class.java, settle(launch()).javaClass)
        assertEquals(AppTestSupport.BOX_COACH, Settings.currentUser!!.email)
    }

    @Test
    fun cachedSessionThatCannotBeRefreshedOpensLogin() {
        AppTestSupport.signIn()
        // The user stays cached without tokens, as the SDK leaves it when the service refuses a refresh.
        AtomCoach.userPool.currentUser.signOut()
        assertEquals(LoginActivity::class.java, settle(launch()).javaClass)
    }

    @Test
    fun storedTokenWithoutSessionIsInvalid() {
        // A token is stored while no user is signed in.
        Settings.saveToken("stale-token")
        val next = settle(launch())
        assertEquals(LoginActivity::class.java, next.javaClass)
        // The toast tells the user why they were sent back to login.
        assertEquals(next.getString(R.string.invalid_user), ShadowToast.getTextOfLatestToast())
    }
}
