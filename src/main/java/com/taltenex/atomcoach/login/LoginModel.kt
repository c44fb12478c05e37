/*
 * Runs the Cognito user-pool calls behind login: sign-in, password reset and sign-up confirmation.
 * Each one starts on the shared AtomCoach.cognitoUser and finishes in one of three handler objects
 * that report to the presenter. Sign-in keeps the credentials in fields because the SDK asks for
 * them later through getAuthenticationDetails. A successful session then fetches user details,
 * saves the ID token and calls successRequestSigin. A reset takes two steps: getResetCode keeps
 * the continuation, and requestChangePassword later completes it with the code and the new
 * password.
 */
package com.taltenex.atomcoach.login

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException
import com.amazonaws.services.cognitoidentityprovider.model.ExpiredCodeException
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException
import com.amazonaws.services.cognitoidentityprovider.model.LimitExceededException
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotConfirmedException
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException
import com.amazonaws.services.cognitoidentityprovider.model.UsernameExistsException
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.ChangePassword
import com.taltenex.atomcoach.util.Settings
import org.json.JSONObject

class LoginModel(val presenter: LoginContract.Presenter) : LoginContract.Model {

    /**
     * getAuthenticationDetails reads these when the SDK asks for credentials, so they must be set
     * before a session is requested. requestResetPassword sets only the name.
     */
    private var userName: String? = null
    private var userPassword: String? = null
    /**
     * Set only in getResetCode, so it stays null until the reset flow reaches the code step.
     */
    private var forgotPasswordContinuation: ForgotPasswordContinuation? = null

    override fun setPresenter(presenter: LoginContract.Presenter) {

    }

    override fun requestTerms() {

    }

    override fun requestSignin(userName: String, password: String) {
        this.userName=userName
        userPassword=password
        // Replaces the shared user, so later calls such as requestConfirmCode act on this name.
        AtomCoach.cognitoUser = AtomCoach.userPool.getUser(userName)
        AtomCoach.cognitoUser.getSessionInBackground(authenticationHandler)
    }

    override fun requestResetPassword(email: String) {
        userName=email
        AtomCoach.cognitoUser = AtomCoach.userPool.getUser(userName)
        AtomCoach.cognitoUser.forgotPasswordInBackground(forgotPasswordHandler)
    }

    override fun requestChangePassword(changePassword: ChangePassword) {
        // getResetCode must already have stored a continuation, or the !! throws
        // NullPointerException. continueTask sends the code and password, and the result arrives
        // in forgotPasswordHandler's onSuccess or onFailure.
        forgotPasswordContinuation!!.setVerificationCode(changePassword.code)
        forgotPasswordContinuation!!.setPassword(changePassword.password)
        forgotPasswordContinuation!!.continueTask()
    }

    override fun requestChangePassword(email: String) {

    }

    override fun requestConfirmCode(code: String) {
        // Confirms whichever user requestSignin last set on AtomCoach.cognitoUser. The false
        // argument declines forced alias creation.
        AtomCoach.cognitoUser.confirmSignUpInBackground(code, false, confirmationHandler)
    }

    override fun requestDeviceToken(jsonObject: JSONObject) {

    }


    private val authenticationHandler: AuthenticationHandler = object : AuthenticationHandler {
        override fun onSuccess(userSession: CognitoUserSession, newDevice: CognitoDevice?) {
            // Switches to the pool's current user before fetching details. The token saved below
            // comes from the session passed in, not from the details result.
            AtomCoach.cognitoUser = AtomCoach.userPool.currentUser
            AtomCoach.cognitoUser.getDetailsInBackground(object : GetDetailsHandler{
                override fun onSuccess(cognitoUserDetails: CognitoUserDetails) {
                    val idToken = userSession.idToken
                    Settings.saveToken(idToken.jwtToken.toString())
                    presenter.successRequestSigin()
                }

                override fun onFailure(exception: Exception) {
                    presenter.showMessage( AtomCoach.context.getString(R.string.invalid_user))
                }

            })

        }
        // The SDK calls this during getSessionInBackground. It answers with the name and password
        // that requestSignin stored and resumes authentication, and it throws if the continuation
        // is null.
        override fun getAuthenticationDetails(
            authenticationContinuation: AuthenticationContinuation?,
            userId: String?
        ) {
            val authenticationDetails = AuthenticationDetails(userName, userPassword, null)
            authenticationContinuation!!.setAuthenticationDetails(authenticationDetails)
            authenticationContinuation.continueTask()
        }

        override fun getMFACode(continuation: MultiFactorAuthenticationContinuation) {

        }

        override fun authenticationChallenge(continuation: ChallengeContinuation) {

        }


        // Maps Cognito errors to localized messages. An unconfirmed user instead goes to
        // presenter.errorConfirmed, with no message here. A NotAuthorizedException whose text is
        // exactly "User is disabled" gives the disabled message, and any other text is reported as
        // a wrong password.
        override fun onFailure(exception: Exception) {
            if (exception is UsernameExistsException) {
                presenter.showMessage( AtomCoach.context.getString(R.string.error_user_exist))
            } else if (exception is InvalidParameterException) {
                presenter.showMessage( AtomCoach.context.getString(R.string.error_invalid_params))
            } else if (exception is UserNotConfirmedException) {
                presenter.errorConfirmed()
            } else if(exception is UserNotFoundException){
                presenter.showMessage( AtomCoach.context.getString(R.string.error_user_not_found))
            } else if(exception is NotAuthorizedException){
                if(exception.errorMessage.equals("User is disabled")) {
                    presenter.showMessage( AtomCoach.context.getString(R.string.error_user_disable))
                }else {
                    presenter.showMessage( AtomCoach.context.getString(R.string.error_password_invalid))
                }
            }else {
                presenter.showMessage("Unknown error. Check internet connection")
            }
        }
    }

    private val forgotPasswordHandler: ForgotPasswordHandler = object : ForgotPasswordHandler {
        override fun onSuccess() {
            presenter.successRequestChangePassword()
        }

        // Keeps the continuation for requestChangePassword and tells the presenter the code was
        // sent. The flow waits here until the code and the new password are submitted.
        override fun getResetCode(continuation: ForgotPasswordContinuation) {
            forgotPasswordContinuation = continuation
            presenter.succesRequestCode()
        }

        // Handles failures from both the first request and the later code step.
        // UserNotFoundException is shown with error_user_password and InvalidParameterException
        // with error_user_not_confirmed.
        override fun onFailure(exception: Exception) {
            if(exception is LimitExceededException){
                presenter.showMessage( AtomCoach.context.getString(R.string.error_limit))
            }else if(exception is UserNotFoundException){
                presenter.showMessage( AtomCoach.context.getString(R.string.error_user_password))
            }else if(exception is InvalidParameterException){
                presenter.showMessage( AtomCoach.context.getString(R.string.error_user_not_confirmed))
            }else if(exception is CodeMismatchException){
                presenter.showMessage( AtomCoach.context.getString(R.string.error_wrong_code))
            }else {
                presenter.showMessage("Unknown error. Check internet connection")
            }
        }

    }

    private val confirmationHandler = object : GenericHandler {
        override fun onSuccess() {
            // A new session is requested with the same handler, which reads the stored name and
            // password again through getAuthenticationDetails.
            AtomCoach.cognitoUser.getSessionInBackground(authenticationHandler)
        }

        override fun onFailure(exception: Exception) {
            // Wrong codes and expired codes share one message.
            if(exception is CodeMismatchException || exception is ExpiredCodeException){
                presenter.showMessage( AtomCoach.context.getString(R.string.error_wrong_code))
            }else {
                presenter.showMessage("Unknown error. Check internet connection")
            }
        }

    }


}
