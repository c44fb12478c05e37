/*
 * Looks up the Cognito user pool's current user, asks the SDK for that user's session in the
 * background, and on success stores the session's id token through Settings before telling the
 * listener. refresh() first sets the shared AtomCoach.cognitoUser, then checks for a user id
 * before any session request is made. The success, cached-session and failure paths each end in
 * one listener call carrying true or false. Nothing happens until refresh() is called.
 */
package com.taltenex.atomcoach.network

import android.util.Log
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.util.Settings

/**
 * Reports through listener whether a session's id token was saved: true on success, false when
 * nobody is signed in, the cached session cannot be refreshed or the session request fails.
 */
class CreateToken(private val listener: (Boolean) -> Unit) {

    fun refresh() {
        // Replaces the shared AtomCoach.cognitoUser with the pool's current user, so other code
        // reading that field sees the same user this refresh works on.
        AtomCoach.cognitoUser = AtomCoach.userPool.currentUser

        // A null userId means the pool remembers no user, which goes straight to listener(false)
        // without starting a session request.
        val userId = AtomCoach.cognitoUser.userId
        if (userId != null) {
            try {
                AtomCoach.cognitoUser.getSessionInBackground(object : AuthenticationHandler {
                    override fun onSuccess(
                        userSession: CognitoUserSession?,
                        newDevice: CognitoDevice?
                    ) {
                        Log.e("test", "token direc")
                        // The !! throws if a null session arrives here; the value saved is the raw
                        // JWT string of the id token.
                        Settings.saveToken(userSession!!.idToken.jwtToken)
                        listener(true)
                    }

                    override fun getAuthenticationDetails(
                        authenticationContinuation: AuthenticationContinuation,
                        UserId: String
                    ) {
                        // The cached session cannot be refreshed, so no token was saved.
                        listener(false)
                    }

                    override fun getMFACode(continuation: MultiFactorAuthenticationContinuation) {
                        Log.v("test", "getMFACode")
                    }

                    override fun onFailure(exception: java.lang.Exception) {
                        listener(false)
                    }

                    override fun authenticationChallenge(continuation: ChallengeContinuation?) {
                    }
                })
            } catch (e: Exception) {
                // Reports false if starting the session request throws.
                listener(false)
            }
        } else {
            listener(false)
        }
    }
}
