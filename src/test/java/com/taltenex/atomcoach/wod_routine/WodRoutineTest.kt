package com.taltenex.atomcoach.wod_routine

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class WodRoutineTest {

    @Before
    fun servers() = StubServers.start()

    private fun day(offset: Int) = CalendarDay.from(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) })

    private fun dayViews(v: View): List<CheckedTextView> = when (v) {
        is CheckedTextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { dayViews(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun dateOf(v: View) = v.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(v) as CalendarDay

    @Test
    fun exploreAdd() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonWods).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewWodRoutine)?.adapter is WodRoutineAdapter }
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.optAdd)
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonAddWod).performClick()
        idleUntil { main.findViewById<View>(R.id.editor) != null }
        println("FORM " + AppTestSupport.visibleTexts(main.window.decorView))
        main.findViewById<android.widget.EditText>(R.id.editTextNameWod).setText("Chelsea")
        main.findViewById<com.skydoves.powerspinner.PowerSpinnerView>(R.id.spinnerViewTypeWod).selectItemByIndex(3)
        main.findViewById<View>(R.id.spinnerViewTypeDate).performClick()
        val dp = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.DatePickerDialog
        val d = day(10)
        dp.updateDate(d.year, d.month, d.day)
        dp.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick()
        AppTestSupport.idleUntil { true }
        val ed = main.findViewById<ViewGroup>(R.id.editor)
        (ed.getChildAt(0) as android.widget.EditText).setText("EMOM 30 min")
        main.findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil(8000) { main.supportFragmentManager.findFragmentByTag("FRAGMENT_ADD_WOD") == null }
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewWodRoutine)?.adapter !is com.taltenex.atomcoach.util.ItemDefaultAdapter }
        println("AFTER " + AppTestSupport.visibleTexts(main.window.decorView))
        println("SNACK " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    fun explore() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonWods).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewWodRoutine)?.adapter is WodRoutineAdapter }
        val cal = main.findViewById<MaterialCalendarView>(R.id.calendarView)
        println("TEXTS " + AppTestSupport.visibleTexts(main.window.decorView))
        for (d in dayViews(cal)) println("DAY ${dateOf(d)} ${d.text} ${(d.text as? android.text.Spanned)?.getSpans(0, d.text.length, Any::class.java)?.toList()}")
    }
}
