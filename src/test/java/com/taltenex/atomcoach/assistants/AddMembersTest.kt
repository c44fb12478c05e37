package com.taltenex.atomcoach.assistants

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.taltenex.atomcoach.AppTestSupport
import com.taltenex.atomcoach.AppTestSupport.idleUntil
import com.taltenex.atomcoach.AppTestSupport.visibleTexts
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.StubServers
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListAdapter
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListFragment
import com.taltenex.atomcoach.assistants.searchpartner.AssistantAddAdapter
import com.taltenex.atomcoach.assistants.searchpartner.SearchPartherFragment
import com.taltenex.atomcoach.home.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddMembersTest {

    @Before
    fun servers() = StubServers.start()

    private fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in visibleTexts(it) }

    @Test
    fun explore() {
        val main = AppTestSupport.signIn() as MainActivity
        println("PICASSO " + com.squareup.picasso.PicassoProvider::class.java.getDeclaredField("context").apply { isAccessible = true }.get(null))
        println("PROVIDERS " + main.packageManager.getPackageInfo(main.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers?.map { it.name })
        main.findViewById<View>(R.id.buttonAssistants).performClick()
        idleUntil { main.findViewById<RecyclerView>(R.id.recyclerViewAssistant)?.adapter is ClassesAdapter }
        val list = main.findViewById<RecyclerView>(R.id.recyclerViewAssistant)
        val search = main.findViewById<EditText>(R.id.editTextSearch)
        search.setText("tarde")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { list.adapter!!.itemCount == 1 && row(list, "WOD Tarde") != null }
        row(list, "WOD Tarde")!!.performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") != null }
        val f = main.supportFragmentManager.findFragmentByTag("FRAGMENT_ASSISTANT_LIST") as AssistantListFragment
        val att = f.requireView().findViewById<RecyclerView>(R.id.recyclerViewAssistantList)
        idleUntil { att.adapter is AssistantListAdapter && att.childCount > 0 }
        f.requireView().findViewById<View>(R.id.imageViewAdd).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_SEARCH_PARTHER") != null }
        val s = main.supportFragmentManager.findFragmentByTag("FRAGMENT_SEARCH_PARTHER") as SearchPartherFragment
        val res = s.requireView().findViewById<RecyclerView>(R.id.recyclerViewAssistantList)
        idleUntil { res.adapter is AssistantAddAdapter && res.childCount > 0 }
        println("PAGE1 " + res.adapter!!.itemCount + " " + visibleTexts(res))
        res.scrollToPosition(res.adapter!!.itemCount - 1)
        idleUntil { res.adapter!!.itemCount > 9 }
        println("PAGE2 " + res.adapter!!.itemCount)
        val ss = s.requireView().findViewById<EditText>(R.id.editTextSearch)
        ss.setText("sergio")
        ss.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { res.adapter is AssistantAddAdapter && res.childCount > 0 }
        println("SERGIO " + visibleTexts(res))
        res.getChildAt(0).findViewById<View>(R.id.checkAssist).performClick()
        println("CHIPS " + visibleTexts(s.requireView().findViewById<FlexboxLayout>(R.id.flexbox)))
        s.requireView().findViewById<View>(R.id.buttonAccept).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("FRAGMENT_SEARCH_PARTHER") == null }
        idleUntil { true }
        println("AFTER " + visibleTexts(main.window.decorView))
        println("DATA " + (att.adapter as AssistantListAdapter).data.map { it.memberEnd!!.name + ":" + it.isSelected })
    }
}
