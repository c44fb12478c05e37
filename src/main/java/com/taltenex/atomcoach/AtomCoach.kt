/*
 * Builds the app's shared Cognito clients once per process and publishes them through the
 * companion object so any other class can reach them without a Context. onCreate stores the
 * application and its context first, then builds the identity provider client and user pool, then
 * the caching credentials provider. Both builders pass the stored application instance, so they
 * depend on that order.
 */
package com.taltenex.atomcoach

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AnonymousAWSCredentials
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.cognitoidentityprovider.AmazonCognitoIdentityProviderClient

/**
 * Holds process-wide Cognito objects in the companion. They are assigned in onCreate (cognitoUser
 * at sign-in and token refresh), so reading any of them earlier throws
 * UninitializedPropertyAccessException.
 */
class AtomCoach : Application() {

    companion object {

        lateinit var identityProviderClient: AmazonCognitoIdentityProviderClient
            private set
        lateinit var userPool: CognitoUserPool
            private set
        /**
         * Unlike its neighbours, this has a public setter because other code assigns the signed-in
         * user after startup.
         */
        lateinit var cognitoUser: CognitoUser
        lateinit var clientConfiguration: ClientConfiguration
            private set
        lateinit var credentialsProvider: CognitoCachingCredentialsProvider
            private set
        lateinit var app: AtomCoach
            private set
        lateinit var context: Context
            private set
        /**
         * The getter asks the package manager on every read and never returns the stored field, so
         * the setter does not change the result. Reading it before onCreate has set context
         * throws.
         */
        var supportsBluetoothLE: Boolean = false
            get() = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
            set(value) {
                field = value
            }

    }

    override fun onCreate() {
        super.onCreate()
        // Must run before configCognito and configCredentials, which both pass app to their
        // builders.
        app = this
        context = applicationContext
        configCognito()
        configCredentials()

    }

    override fun onTerminate() {
        super.onTerminate()
    }

    private fun configCognito() {
        clientConfiguration = ClientConfiguration()
        // Anonymous credentials: calls to the identity provider client are not signed with user
        // keys.
        val credentialsProviderCognitoIdentity = AnonymousAWSCredentials()
        identityProviderClient = AmazonCognitoIdentityProviderClient(
            credentialsProviderCognitoIdentity, clientConfiguration
        )
        // Every Cognito client built here targets US_EAST_1; the credentials provider below uses
        // the same region.
        identityProviderClient.setRegion(Region.getRegion(Regions.US_EAST_1))

        // Uses the client configured just above, so it must be created after setRegion.
        userPool = CognitoUserPool(
            app,
            "YOUR_USER_POOL_ID", "YOUR_CLIENT_ID",
            "YOUR_CLIENT_SECRET", identityProviderClient
        )
    }

    /**
     * Caches identity-pool credentials; it needs app, so it runs after onCreate has set it.
     */
    private fun configCredentials() {
        credentialsProvider = CognitoCachingCredentialsProvider(
            app,
            "YOUR_IDENTITY_POOL_ID", // Identity pool ID
            Regions.US_EAST_1 // Region
        )
    }

}
