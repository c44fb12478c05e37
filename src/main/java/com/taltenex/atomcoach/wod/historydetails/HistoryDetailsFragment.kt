/*
 * Shows one past workout. The HTML body goes into a WebView, and the date, description and elapsed
 * time go into text views. The elapsed time is split into whole minutes and leftover seconds, so a
 * myTime of 125000 ms shows as "2 min, 5 sec". The constructor takes the workout and a callback.
 * The callback hears about the back press only when MainActivity does not consume it first. While
 * this screen is open, the add action in the menu is hidden, and the title is set again on every
 * resume.
 */
package com.taltenex.atomcoach.wod.historydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.addCallback
import com.example.myapplication.util.simpleDateYYMMDD
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.wod.PersonalWod
import com.taltenex.atomcoach.util.BaseFragment
import java.util.concurrent.TimeUnit

class HistoryDetailsFragment(val wod: PersonalWod, val callback: (wod: PersonalWod?, back: Boolean) -> Unit): BaseFragment(){

    // OVERRIDE FUNCTIONS
    // Lifecycle Methods ----------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Passing this as the lifecycle owner ties the handler to the fragment, so back presses
        // are intercepted only while it is active.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // MainActivity gets the first chance at the back press. Only when fragmentBackPressed
            // returns false does the owner get (null, true), and then the back stack is popped.
            if (!(activity as MainActivity).fragmentBackPressed()){
                //Handle the back button event
                callback(null, true)
                // Popping happens only when an entry exists, so on an empty stack the callback
                // still fires but nothing is removed.
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0){
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The non-null MenuItem type requires the menu to contain R.id.optAdd, because a missing
        // item would throw here.
        val item: MenuItem = menu.findItem(R.id.optAdd)
        item.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All WebView settings are applied before loadDataWithBaseURL, so the body is laid out
        // with the 16 minimum and default font sizes and single-column layout.
        requireView().findViewById<WebView>(R.id.webView).settings.minimumFontSize = 16
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.defaultFontSize = 16
        requireView().findViewById<WebView>(R.id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // The body is loaded as UTF-8 HTML, with empty strings given for the base URL and the
        // history URL.
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL("", wod.body,
            "text/html; charset=utf-8", "UTF-8", "")

        requireView().findViewById<TextView>(R.id.textViewWodDate).text = wod.start.simpleDateYYMMDD()
        requireView().findViewById<TextView>(R.id.textVieResume).text = wod.description
        // Elapsed time shown as whole minutes plus the remaining seconds
        requireView().findViewById<TextView>(R.id.textViewTime).text = String.format("%d min, %d sec",
            TimeUnit.MILLISECONDS.toMinutes(wod.myTime),
            TimeUnit.MILLISECONDS.toSeconds(wod.myTime) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(wod.myTime)))

    }

    /**
     * The title is reset on every resume, so it comes back after the user returns from another
     * screen that changed it.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setWhiteTitle(getString(R.string.wod_detail))
    }

}
