package com.taltenex.atomcoach.personalrecord

import android.app.AlertDialog
import android.app.DialogFragment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.skydoves.powerspinner.PowerSpinnerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import mobi.upod.timedurationpicker.TimeDurationPicker
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PersonalRecordsTest {

    @Before
    fun servers() = StubServers.start()

    private fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in visibleTexts(it) }

    private fun find(v: View, type: Class<*>): View? = if (type.isInstance(v)) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    @Suppress("DEPRECATION")
    @Test
    fun explore() {
        val main = AppTestSupport.openMemberOption("Bruno Salgado", R.string.personal_record)
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPersonalRecord)?.let { AppTestSupport.rowWith(it, "Karen") } != null }
        println("RECORDS " + visibleTexts(main.findViewById(R.id.recyclerViewPersonalRecord)))
        shadowOf(main).clickMenuItem(R.id.optAdd)
        idleUntil { main.findViewById<View>(R.id.powerSpinnerViewWodTemp) != null }
        main.findViewById<View>(R.id.powerSpinnerViewWodTemp).performClick()
        val spinner = main.findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWod)
        idleUntil { spinner.visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        println("SPINNER w=" + spinner.getSpinnerRecyclerView().width + " showing=" + spinner.isShowing + " children=" + spinner.getSpinnerRecyclerView().childCount + " items=" + spinner.getSpinnerRecyclerView().adapter?.itemCount)
        val grace = AppTestSupport.rowWith(spinner.getSpinnerRecyclerView(), "Grace")
        println("GRACE row " + grace)
        if (grace != null) grace.performClick() else spinner.selectItemByIndex(0)
        println("SPINNER text=" + spinner.text)

        main.findViewById<View>(R.id.textViewTime).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val timer = main.fragmentManager.findFragmentByTag("timer") as DialogFragment
        val dialog = timer.dialog as AlertDialog
        (find(dialog.window!!.decorView, TimeDurationPicker::class.java) as TimeDurationPicker).duration = 3725000
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("TIME text=" + main.findViewById<PowerSpinnerView>(R.id.textViewTime).text)
        main.findViewById<EditText>(R.id.editTextReps).setText("30")
        main.findViewById<CheckBox>(R.id.checkBoxRx).performClick()
        main.findViewById<CheckBox>(R.id.checkBoxPr).performClick()
        main.findViewById<EditText>(R.id.editTextTextMultiLine).setText("Prueba de récord")
        main.findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil { main.findViewById<View>(R.id.buttonAccept) == null }
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPersonalRecord)?.let { row(it, "62 m, 5 s") } != null }
        println("AFTER " + visibleTexts(main.findViewById(R.id.recyclerViewPersonalRecord)))
        println("WINDOW " + visibleTexts(main.window.decorView))
        row(main.findViewById(R.id.recyclerViewPersonalRecord), "62 m, 5 s")!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        println("EXPANDED " + visibleTexts(row(main.findViewById(R.id.recyclerViewPersonalRecord), "62 m, 5 s")!!))
        println("EXPANDED h=" + row(main.findViewById(R.id.recyclerViewPersonalRecord), "62 m, 5 s")!!.findViewById<View>(R.id.linearComment).height)
    }
}
