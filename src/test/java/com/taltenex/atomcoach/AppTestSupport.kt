package com.taltenex.atomcoach

import android.animation.LayoutTransition
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.login.LoginActivity
import com.taltenex.atomcoach.util.NoResultAdapter
import com.taltenex.atomcoach.wod_routine.WodRoutineAdapter
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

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

    /**
     * Leaves the screen on top before its answers come, then lets them come. A layout transition on
     * the container drops the exit animation, which would otherwise keep the view for 300 ms.
     */
    fun leaveBeforeTheAnswers(main: MainActivity) {
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<ViewGroup>(R.id.content_frame).layoutTransition = LayoutTransition()
        main.supportFragmentManager.popBackStackImmediate()
        val until = System.currentTimeMillis() + 2000
        idleUntil { System.currentTimeMillis() > until }
    }

    /** Signs in, opens the menu section behind [button] and leaves it before its answers come. */
    fun leaveSectionBeforeTheAnswers(button: Int) {
        val main = signIn() as MainActivity
        main.findViewById<View>(button).performClick()
        leaveBeforeTheAnswers(main)
        assertTrue(main.findViewById<View>(button).isShown)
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

    fun day(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

    /** In the date picker dialog shown last, picks the day [offset] days from today and taps OK. */
    fun pickDate(offset: Int) {
        val d = day(offset)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH))
            getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        }
    }

    private fun <T : View> viewsOf(type: Class<T>, v: View): List<T> = when {
        type.isInstance(v) -> listOf(type.cast(v)!!)
        v is ViewGroup -> (0 until v.childCount).flatMap { viewsOf(type, v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Turns the shown wheels of the picker dialog shown last to [values] and taps OK. */
    fun setPickers(vararg values: Int) {
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        viewsOf(NumberPicker::class.java, dialog.window!!.decorView).filter { it.isShown }
            .zip(values.toList()).forEach { (picker, value) -> picker.value = value }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { true }
    }

    /** Opens "WODs/routines" from the menu and waits for the calendar's day list. */
    fun openCalendar(main: Activity): MainActivity {
        main.findViewById<View>(R.id.buttonWods).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewWodRoutine)?.adapter.let { it is WodRoutineAdapter || it is NoResultAdapter } }
        return main as MainActivity
    }

    /** The calendar's day cells (their class is internal to the library), with their dates. */
    fun calendarDays(calendar: MaterialCalendarView): List<Pair<CalendarDay, CheckedTextView>> =
        viewsOf(CheckedTextView::class.java, calendar).map {
            (it.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(it) as CalendarDay) to it
        }

    /** Turns the calendar to the month of the day [offset] days from today and taps that day; returns the day list. */
    fun pickCalendarDay(main: Activity, offset: Int): RecyclerView {
        val calendar = main.findViewById<MaterialCalendarView>(R.id.calendarView)
        val target = CalendarDay.from(day(offset))
        while (calendar.currentDate.let { it.month != target.month || it.year != target.year }) {
            if (target.isAfter(calendar.currentDate)) calendar.goToNext() else calendar.goToPrevious()
            idleUntil { true }
        }
        calendarDays(calendar).first { it.first == target && it.second.isShown }.second.performClick()
        idleUntil { true }
        return main.findViewById(R.id.recyclerViewWodRoutine)
    }
}
