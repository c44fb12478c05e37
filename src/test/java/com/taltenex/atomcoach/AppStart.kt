package com.taltenex.atomcoach

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler
import com.taltenex.atomcoach.util.Settings
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part in starting the app (not a test): with the stubs/ servers running, it starts the
 * launcher intent's activity in the AtomCoach application from the manifest, follows the activities
 * the app opens until the screen settles, then saves a PNG of the window (target/app-start.png) and
 * prints the visible texts. The app's data (its shared preferences) is kept in target/app-data
 * between starts, as a phone keeps it; -Dsignin=email:password first signs that coach in through the
 * Cognito SDK and keeps its token, as an earlier sign-in on the device would have. Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val saved = File("target/app-data")

    @Test
    fun start() {
        StubServers.start()
        val prefs = File(AppTestSupport.app.dataDir, "shared_prefs").apply { mkdirs() }
        saved.listFiles()?.forEach { it.copyTo(File(prefs, it.name), overwrite = true) }
        System.getProperty("signin")?.takeIf { it.isNotEmpty() }?.let { signIn(it) }

        val launcher = AppTestSupport.launcherIntent()
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher
        ).setup().visible().get()
        while (true) {
            val started = try {
                AppTestSupport.idleUntil(10000) { shadowOf(activity).peekNextStartedActivity() != null }
                true
            } catch (e: IllegalStateException) {
                false
            }
            if (!started) break
            activity = AppTestSupport.follow(activity)
        }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/app-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName} (target/app-start.png)")
        AppTestSupport.visibleTexts(root).forEach { println("  $it") }

        saved.mkdirs()
        prefs.listFiles()?.forEach { it.copyTo(File(saved, it.name), overwrite = true) }
    }

    private fun signIn(credentials: String) {
        val (email, password) = credentials.split(":", limit = 2)
        AtomCoach.userPool.getUser(email).getSession(object : AuthenticationHandler {
            override fun onSuccess(userSession: CognitoUserSession, newDevice: CognitoDevice?) =
                Settings.saveToken(userSession.idToken.jwtToken)
            override fun getAuthenticationDetails(continuation: AuthenticationContinuation, userId: String?) {
                continuation.setAuthenticationDetails(AuthenticationDetails(email, password, null))
                continuation.continueTask()
            }
            override fun getMFACode(continuation: MultiFactorAuthenticationContinuation?) {}
            override fun authenticationChallenge(continuation: ChallengeContinuation?) {}
            override fun onFailure(exception: Exception) = throw exception
        })
    }
}
