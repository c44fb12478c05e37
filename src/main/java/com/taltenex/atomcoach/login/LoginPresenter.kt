package com.taltenex.atomcoach.login

import com.taltenex.atomcoach.model.ChangePassword

/**
 * Owns its model, which calls back into this presenter. Sign-in, reset and new password show
 * progress, and each of their result callbacks hides it before updating the view.
 */
class LoginPresenter(private val view: LoginContract.View) : LoginContract.Presenter {

    private val model = LoginModel(this)

    override fun signin(user: String, password: String) {
        view.showProgress()
        model.requestSignin(user, password)
    }

    override fun resetPassword(email: String) {
        view.showProgress()
        model.requestResetPassword(email)
    }

    /**
     * Runs after the reset-code request succeeds and opens the dialog for entering the code and
     * new password.
     */
    override fun succesRequestCode() {
        view.hideProgress()
        view.showDialogNewPassword()
    }

    override fun newPassword(changePassword: ChangePassword) {
        view.showProgress()
        model.requestChangePassword(changePassword)
    }

    override fun deliveryDeviceToken(type: String) {

    }

    override fun saveDeviceToken() {

    }

    override fun successRequestChangePassword() {
        view.hideProgress()
        view.successChangePassword()
    }

    override fun successRequestSigin() {
        view.hideProgress()
        view.successSigin()
    }

    override fun showMessage(message: String) {
        view.hideProgress()
        view.errorMessage(message)
    }

    override fun fetchTerms() {

    }

    override fun confirmAccount(code: String) {

    }

    override fun errorConfirmed() {

    }
}
