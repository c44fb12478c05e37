/*
 * Robolectric tests of resetting a password from the login screen. A ResetPasswordFragment dialog
 * asks for the email, the service mails a code, and a NewPasswordDialog takes the code and the new
 * password. The helpers follow that order: openResetDialog taps the container and takes the latest
 * dialog, and requestCode fills it in and accepts it. awaitNewPasswordDialog waits for the second
 * dialog, and sentCode reads the mailed code from StubServers.cognitoLog. The last test builds
 * NewPasswordDialog directly with a callback, so its field checks run without any server.
 */
package com.taltenex.atomcoach.login

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {

    // Used by no other test: its password is changed here.
    private val email = "coach.reset@example.com"

    @Before
    fun servers() = StubServers.start()

    private fun openResetDialog(): Pair<Activity, Dialog> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        login.findViewById<View>(R.id.singupContainer).performClick()
        // The latest dialog is the one the tap just opened, and the Pair's type shows
        // ResetPasswordFragment is a Dialog.
        return login to ShadowDialog.getLatestDialog() as ResetPasswordFragment
    }

    private fun requestCode(dialog: Dialog, email: String) {
        dialog.findViewById<EditText>(R.id.userEditText).setText(email)
        dialog.findViewById<View>(R.id.acceptButton).performClick()
    }

    private fun awaitNewPasswordDialog(): Dialog {
        // The second dialog only appears after the service answers the code request, so this waits
        // on the looper until it is the latest dialog.
        idleUntil { ShadowDialog.getLatestDialog() is NewPasswordDialog }
        return ShadowDialog.getLatestDialog()
    }

    /** The code the stand-in sent last to this email (its log holds other lines too). */
    private fun sentCode(email: String): String = StubServers.cognitoLog.readLines()
        .last { "ForgotPassword code for $email:" in it }.substringAfterLast(": ").trim()

    /**
     * Fills all three fields before accepting, so each call tests one combination of code,
     * password and confirmation.
     */
    private fun NewPasswordDialog.submit(code: String, password: String, confirm: String) {
        findViewById<EditText>(R.id.codeEditText).setText(code)
        findViewById<EditText>(R.id.passwordEditText).setText(password)
        findViewById<EditText>(R.id.passwordConfirmEditText).setText(confirm)
        findViewById<View>(R.id.acceptButton).performClick()
    }

    @Test
    fun resetWithTheMailedCodeLetsTheCoachSignInWithTheNewPassword() {
        val (login, reset) = openResetDialog()
        requestCode(reset, email)
        // A valid email closes the first dialog before the answer arrives.
        assertFalse(reset.isShowing)
        val dialog = awaitNewPasswordDialog() as NewPasswordDialog
        dialog.submit(sentCode(email), "Fresh#Pass9", "Fresh#Pass9")
        // The toast confirms the update, and only then is the new password tried.
        idleUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.msg_password_update) }

        // Signing in with the new password shows the change reached the service, not just the
        // dialog.
        assertEquals(MainActivity::class.java, AppTestSupport.signIn(email, "Fresh#Pass9").javaClass)
    }

    @Test
    fun resetErrorsAreShownAndTheDialogStaysOpen() {
        val (login, reset) = openResetDialog()
        requestCode(reset, "not-an-email")
        // An invalid email keeps the dialog open and marks the email field, with no request sent.
        assertTrue(reset.isShowing)
        assertEquals(login.getString(R.string.email_no_valid), reset.findViewById<EditText>(R.id.userEditText).error)

        requestCode(reset, "nobody@example.com")
        // An unknown email is refused by the service, and the answer shows as a toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.error_user_password) }

        // A fresh dialog is opened for the valid email, since the earlier one is not reused.
        val (_, again) = openResetDialog()
        requestCode(again, email)
        val dialog = awaitNewPasswordDialog() as NewPasswordDialog
        // Chooses a six-digit code that differs from the one sent, so the service must reject it.
        val wrong = if (sentCode(email) == "000000") "111111" else "000000"
        dialog.submit(wrong, "Other#Pass9", "Other#Pass9")
        idleUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.error_wrong_code) }
    }

    @Test
    fun newPasswordFieldsAreCheckedOneAtATime() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        val sent = mutableListOf<com.taltenex.atomcoach.model.ChangePassword>()
        // The callback records every ChangePassword the dialog lets through, so sent shows whether
        // a check stopped the submit.
        val dialog = NewPasswordDialog(login) { sent.add(it) }.apply { show() }
        fun error(id: Int) = dialog.findViewById<EditText>(id).error?.toString()
        // Errors are cleared between cases so an error left from the previous case cannot satisfy
        // the next assertion.
        fun clear() = listOf(R.id.codeEditText, R.id.passwordEditText, R.id.passwordConfirmEditText)
            .forEach { dialog.findViewById<EditText>(it).error = null }
        val empty = login.getString(R.string.error_empty_field)

        // Only the first failing field is marked: the empty code gets the error, and the valid
        // password does not.
        dialog.submit("", "abc123", "abc123")
        assertEquals(empty, error(R.id.codeEditText))
        assertNull(error(R.id.passwordEditText))
        clear()
        dialog.submit("123456", "", "abc123")
        assertEquals(empty, error(R.id.passwordEditText))
        clear()
        dialog.submit("123456", "abc123", "")
        assertEquals(empty, error(R.id.passwordConfirmEditText))
        clear()
        // "abc12" (5 characters) fails the size check while "abc123" (6) passes, so six is the
        // shortest length accepted among these inputs.
        dialog.submit("123456", "abc12", "abc12")
        assertEquals(login.getString(R.string.error_pasword_size), error(R.id.passwordEditText))
        // A mismatch is reported on the password field, not on the confirmation.
        dialog.submit("123456", "abc123", "abc124")
        assertEquals(login.getString(R.string.error_password_match), error(R.id.passwordEditText))
        assertTrue(dialog.isShowing)
        assertTrue(sent.isEmpty())

        // Valid input hands exactly one ChangePassword with the values as typed to the callback,
        // then closes the dialog.
        dialog.submit("123456", "abc123", "abc123")
        assertEquals(listOf("123456", "abc123", "abc123"), sent.single().let { listOf(it.code, it.password, it.confirmPassword) })
        assertFalse(dialog.isShowing)
    }
}
