package com.taltenex.atomcoach.assistants

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListAdapter
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListFragment
import com.taltenex.atomcoach.home.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClassesTest {

    @Before
    fun servers() = StubServers.start()

    private fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in visibleTexts(it) }

    @Test
    fun explore() {
        val main = AppTestSupport.signIn() as MainActivity
        main.findViewById<View>(R.id.buttonAssistants).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewAssistant)?.adapter is ClassesAdapter }
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewAssistant)
        idleUntil { list.childCount > 0 }
        println("CLASSES " + visibleTexts(list))
        val search = main.findViewById<EditText>(R.id.editTextSearch)
        search.setText("tarde")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { list.adapter!!.itemCount == 1 }
        println("FILTERED " + visibleTexts(list))
        main.findViewById<View>(R.id.imageViewCancel).performClick()
        idleUntil { list.adapter!!.itemCount > 1 }
        row(list, "WOD Mañana")!!.performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") != null }
        val f = main.supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") as AssistantListFragment
        val att = f.requireView().findViewById<RecyclerView>(R.id.recyclerViewAssistantList)
        idleUntil { att.adapter is AssistantListAdapter && att.childCount > 0 }
        println("DATE " + f.requireView().findViewById<TextView>(R.id.textViewDate).text)
        println("ATT " + visibleTexts(att))
    }
}
