/*
 * Shows the sign-in screen. It signs out any cached Cognito user, checks the email and password
 * fields and passes them to a LoginPresenter, which calls back through the LoginContract.View
 * methods below. The dialogs for resetting and for setting a new password also send their input to
 * that presenter, and a successful sign-in opens InitActivity.
 */
package com.taltenex.atomcoach.login

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.example.myapplication.util.hideKeyboard
import com.example.myapplication.util.isNotNull
import com.example.myapplication.util.isValidEmail
import com.example.myapplication.util.openActivityNew
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.initapp.InitActivity
import com.taltenex.atomcoach.util.BaseActivity
import com.taltenex.atomcoach.util.Settings
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginContract.View {

    // Created in onCreate with this activity as its view, and every click handler and dialog
    // callback goes through it, so nothing may use it before onCreate runs.
    lateinit var presenter: LoginContract.Presenter


    override fun getLayoutResourceId(): Int {
        return R.layout.activity_login
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        setBlackTitle()

        // Replaces the shared user with the pool's current user and signs it out, so any session
        // cached from an earlier login ends each time this screen is created.
        AtomCoach.cognitoUser =AtomCoach.userPool.currentUser
        AtomCoach.cognitoUser.signOut()

        presenter = LoginPresenter(this)

        // The stored token is overwritten before any new sign-in, and the model saves a new one
        // only after authentication and the detail fetch both succeed.
        Settings.saveToken("")

        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (userEditText.text.isValidEmail()) {
                    if(passwordEditText.text.isNotNull()){
                        hideKeyboard(this@LoginActivity)
                        presenter.signin(userEditText.text.toString().toLowerCase().trim(),passwordEditText.text.toString().trim())
                    }else{
                        passwordEditText.error=getString(R.string.error_empty_field)
                    }
                } else {
                    userEditText.error = getString(R.string.email_no_valid)
                }
            }
        })

        singupContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ResetPasswordFragment(this@LoginActivity, {
                    hideKeyboard(this@LoginActivity)
                    presenter.resetPassword(it)
                }).show()
            }
        })
    }

    private fun setBlackTitle(){
        mainLogin.setBackground(resources.getDrawable(R.drawable.black_background, null))
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black))
        val decor = this@LoginActivity.getWindow().getDecorView()
        // Clearing the light-status-bar flag makes the system draw light status icons, which stay
        // visible on the black status bar set above.
        decor.setSystemUiVisibility(
            decor.getSystemUiVisibility() and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen decorations, so the black
        // background reaches behind the status bar.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    override fun showDialogCode() {

    }

    override fun successChangePassword() {
        hideKeyboard(this@LoginActivity)
        Toast.makeText(this, R.string.msg_password_update, Toast.LENGTH_LONG).show()
    }

    override fun showMessage(message: String) {
        hideKeyboard(this@LoginActivity)
        showToast(message)
    }

    override fun errorMessage(message: String) {
        hideKeyboard(this@LoginActivity)
        showToast(message)
    }

    override fun showInvalidSession() {

    }

    override fun showDialogNewPassword() {
        hideKeyboard(this@LoginActivity)
        // Whatever the dialog returns is passed to presenter.newPassword.
        NewPasswordDialog(this, {
            presenter.newPassword(it)
        }).show()
    }

    override fun successDeviceToken() {

    }

    override fun successSigin() {
        openActivityNew(InitActivity::class.java)
    }

    override fun showProgress() {
        showLoadDialog()

    }

    override fun hideProgress() {
        dismissLoadDialog()
    }


}
