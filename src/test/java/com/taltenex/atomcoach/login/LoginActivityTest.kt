/*
 * Robolectric tests of signing in on LoginActivity against StubServers. A valid coach reaches main
 * with its branch saved, bad fields are flagged before any request, and server refusals appear as
 * toasts. AppTestSupport.typeSignIn fills the form, presses sign in and returns the activity, so
 * each field's error can be read straight off its EditText.
 */
package com.taltenex.atomcoach.login

import android.widget.EditText
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.util.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun servers() = StubServers.start()

    @Test
    fun signInOpensMainWithTheCoachsBranch() {
        val main = AppTestSupport.signIn()
        assertEquals(MainActivity::class.java, main.javaClass)
        // The saved user carries the branch of the signed-in coach, and its type is checked here.
        assertEquals("box", Settings.currentUser!!.branch!!.type)
    }

    @Test
    fun fieldsAreCheckedBeforeSigningIn() {
        val badEmail = AppTestSupport.typeSignIn("not-an-email", "x")
        assertEquals(badEmail.getString(R.string.email_no_valid), badEmail.findViewById<EditText>(R.id.userEditText).error)

        val noPassword = AppTestSupport.typeSignIn(AppTestSupport.BOX_COACH, "")
        // The email is now valid, so it carries no error, and only the empty password is flagged.
        assertNull(noPassword.findViewById<EditText>(R.id.userEditText).error)
        assertEquals(noPassword.getString(R.string.error_empty_field), noPassword.findViewById<EditText>(R.id.passwordEditText).error)
    }

    @Test
    fun unknownAndDisabledUsersAreToldWhy() {
        val unknown = AppTestSupport.typeSignIn("nobody@example.com", "secret1")
        // The first toast of the test is awaited before its text is compared.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(unknown.getString(R.string.error_user_not_found), ShadowToast.getTextOfLatestToast())

        val disabled = AppTestSupport.typeSignIn("coach.disabled@example.com", "Disabled#2024")
        // This waits for the exact text rather than any toast, because the unknown-user toast
        // stays the latest one until the new answer arrives.
        idleUntil { ShadowToast.getTextOfLatestToast() == disabled.getString(R.string.error_user_disable) }
    }
}
