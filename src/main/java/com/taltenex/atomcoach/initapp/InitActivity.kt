/*
 * Decides at launch whether to open the login screen or restore the session. With no stored token,
 * or an empty one, it goes to login; otherwise it asks the presenter to fetch the user, and the
 * result returns through the View callbacks. A fetched session is saved before the main screen
 * opens. An invalid session stores an empty token, so the next launch goes straight to login.
 */
package com.taltenex.atomcoach.initapp

import android.os.Bundle

import com.example.myapplication.util.openActivityNew
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.login.LoginActivity
import com.taltenex.atomcoach.model.coach.Session
import com.taltenex.atomcoach.util.BaseActivity
import com.taltenex.atomcoach.util.Settings

class InitActivity : BaseActivity(), InitContract.View {
    lateinit var presenter: InitContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter must exist before onRequestUser is called below.
        presenter = InitPresenter(this)

        // Null and empty are both treated as logged out; the empty case is the value
        // showInvalidSession stores.
        if (Settings.getCurrentToken() == null) {
            openActivityNew(LoginActivity::class.java)
        } else {
            if (Settings.getCurrentToken() != "") {
                presenter.onRequestUser()
            } else {
                openActivityNew(LoginActivity::class.java)
            }

        }

    }

    override fun successResponse(session: Session) {
        Settings.saveUser(session)
        openActivityNew(MainActivity::class.java)
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun showMessage(message: String) {
        showToast(message)
    }

    override fun errorMessage(message: String) {
        showToast(message)
    }

    override fun showInvalidSession() {
        showToast(getString(R.string.invalid_user))
        Settings.saveToken("")
        openActivityNew(LoginActivity::class.java)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_init
    }
}
