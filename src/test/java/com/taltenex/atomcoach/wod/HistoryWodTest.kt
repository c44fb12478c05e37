package com.taltenex.atomcoach.wod

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.home.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HistoryWodTest {

    @Before
    fun servers() = StubServers.start()

    private fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in visibleTexts(it) }

    @Test
    fun explore() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonPartners).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewPartners)?.let { row(it, "Ana Torres") } != null }
        println("PARTNERS " + visibleTexts(main.findViewById(R.id.recyclerViewPartners)))
        row(main.findViewById(R.id.recyclerViewPartners), "Ana Torres")!!.performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewOption)?.let { row(it, main.getString(R.string.wod_history)) } != null }
        row(main.findViewById(R.id.recyclerViewOption), main.getString(R.string.wod_history))!!.performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewHistory)?.let { row(it, "Intervalos de remo") } != null }
        println("HISTORY " + visibleTexts(main.findViewById(R.id.recyclerViewHistory)))
        row(main.findViewById(R.id.recyclerViewHistory), "Intervalos de remo")!!.performClick()
        idleUntil { main.findViewById<View>(R.id.textVieResume) != null }
        println("DETAILS " + visibleTexts(main.findViewById<View>(R.id.textVieResume).parent as View))
        main.onBackPressedDispatcher.onBackPressed()
        idleUntil { main.findViewById<View>(R.id.textVieResume) == null }
        println("BACK " + visibleTexts(main.window.decorView))
    }
}
