package com.taltenex.atomcoach

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.login.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helpers: the app's servers, waiting on the main looper, and following started activities. */
object AppTestSupport {

    val app: AtomCoach get() = ApplicationProvider.getApplicationContext()

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    fun idleUntil(timeoutMs: Long = 20000, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < until) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** Starts the activity that [from] started last, as the system would. */
    fun follow(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity ?: error("no activity started")
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().visible().get()
    }

    const val BOX_COACH = "coach.box@example.com"
    const val BOX_PASSWORD = "BoxCoach#2024"

    /** Types the credentials on the login screen and taps sign-in; returns the login screen. */
    fun typeSignIn(email: String, password: String): Activity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().visible().get()
        login.findViewById<EditText>(R.id.userEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordEditText).setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        return login
    }

    /** Signs in as a user would and follows the app to the screen it settles on. */
    fun signIn(email: String = BOX_COACH, password: String = BOX_PASSWORD): Activity {
        val login = typeSignIn(email, password)
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val init = follow(login)
        idleUntil { shadowOf(init).peekNextStartedActivity() != null }
        return follow(init)
    }

    /** The texts a person sees on the screen, in order. */
    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** Scrolls [list] as a person would until a row shows [text]; returns that row, or null. */
    fun rowWith(list: RecyclerView, text: String): View? {
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            (0 until list.childCount).map(list::getChildAt).firstOrNull { text in visibleTexts(it) }?.let { return it }
        }
        return null
    }

    /** Signs in, opens Partners from the menu, taps the member and then the profile option. */
    fun openMemberOption(member: String, option: Int): MainActivity {
        val main = signIn() as MainActivity
        main.findViewById<View>(R.id.buttonPartners).performClick()
        var row: View? = null
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.let { rowWith(it, member) }.also { row = it } != null }
        row!!.performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewOption)?.let { rowWith(it, main.getString(option)) }.also { row = it } != null }
        row!!.performClick()
        return main
    }
}
