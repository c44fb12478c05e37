/*
 * Groups the view, model and presenter interfaces of the login flow. LoginActivity implements
 * View, LoginModel implements Model and gets its Presenter in the constructor, and the presenter
 * sits between the two.
 */
package com.taltenex.atomcoach.login

import com.taltenex.atomcoach.model.ChangePassword
import com.taltenex.atomcoach.util.BaseView
import org.json.JSONObject

interface LoginContract {

    interface Model {

        fun setPresenter(presenter: Presenter)
        fun requestSignin(user: String,password:String)
        fun requestDeviceToken(jsonObject: JSONObject)
        fun requestConfirmCode(code: String)
        fun requestTerms()
        fun requestResetPassword(email:String)
        fun requestChangePassword(changePassword: ChangePassword)
        fun requestChangePassword(email: String)

    }

    interface View: BaseView {
        fun  showDialogCode()
        fun successChangePassword()
        /**
         * Redeclares BaseView's showMessage inside this interface.
         */
        override fun showMessage(message:String)
        fun errorMessage(message: String)
        fun showDialogNewPassword()
        fun successDeviceToken()
        fun successSigin()
    }

    interface Presenter {
        fun signin(user: String, password:String)
        fun confirmAccount(code: String)
        fun fetchTerms()
        fun resetPassword(email:String)
        fun newPassword(changePassword: ChangePassword)
        fun showMessage(message: String)
        fun deliveryDeviceToken(type:String)
        fun saveDeviceToken()
        /**
         * From here down are the callbacks that LoginModel's Cognito handlers call when a request
         * finishes.
         */
        fun succesRequestCode()
        fun errorConfirmed()
        fun successRequestChangePassword()
        fun successRequestSigin()
    }

}
