/*
 * Shows one WodRoutine in a read-only detail screen. onCreate registers a back-press handler and
 * joins the options menu. onCreateView inflates the layout, and onViewCreated sets the title and
 * fills the views from item. Back presses go first to MainActivity.fragmentBackPressed. Only when
 * that returns false does the fragment report true through callback and pop the back stack.
 */
package com.taltenex.atomcoach.wod_routine.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.addCallback
import com.example.myapplication.util.simpleDateYYMMDD
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.wodroutine.WodRoutine
import com.taltenex.atomcoach.util.BaseFragment
import java.util.concurrent.TimeUnit

class WodRoutineDetailsFragment(val item: WodRoutine, val callback: (Boolean) -> Unit) :
    BaseFragment() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setHasOptionsMenu(true)

    // Passing this as the lifecycle owner ties the callback to the fragment, so it stops receiving
    // back presses once the fragment is destroyed.
    this.requireActivity().onBackPressedDispatcher.addCallback(this) {
      val parentResult = (activity as MainActivity).fragmentBackPressed()
      if (!parentResult) {
        // Handle this fragment's back press logic
        callback(true)
        // The guard skips popping when the back stack is empty.
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
          requireActivity().supportFragmentManager.popBackStack()
        }
      }
    }
  }

  override fun onPrepareOptionsMenu(menu: Menu) {
    // Hides the add action while the detail is shown; this relies on the menu containing optAdd.
    val item = menu.findItem(R.id.optAdd)
    item.isVisible = false
    super.onPrepareOptionsMenu(menu)
  }

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_wod_routine_details, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    (activity as MainActivity).setWhiteTitle(getString(R.string.wod_rountine))
    setValues()
  }

  private fun setValues() {

    // Routines that are not a WOD get a different heading label.
    if (!item.isWod) {
      requireView().findViewById<TextView>(R.id.textView9).text =
              getString(R.string.description_routine)
    }
    // Render the routine's HTML body in the WebView.
    requireView()
            .findViewById<WebView>(R.id.webView)
            .apply {
              this.settings.apply {
                minimumFontSize = 16
                loadWithOverviewMode = true
                // JavaScript is enabled, so scripts inside the routine body run.
                javaScriptEnabled = true
                defaultFontSize = 16
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
              }
            }
            .loadDataWithBaseURL("", item.body, "text/html; charset=utf-8", "UTF-8", "")

    requireView().findViewById<TextView>(R.id.textViewWodDate).text =
            item.applicationDate.simpleDateYYMMDD()
    requireView().findViewById<TextView>(R.id.textVieResume).text = item.title

    // Splits myTime from milliseconds into whole minutes and leftover seconds. For example, 125000
    // ms gives 2 min and 125 - 120 = 5 sec, and any sub-second remainder is dropped.
    val hms =
            String.format(
                    "%d min, %d sec",
                    TimeUnit.MILLISECONDS.toMinutes(item.myTime),
                    TimeUnit.MILLISECONDS.toSeconds(item.myTime) -
                            TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(item.myTime)
                            )
            )
    requireView().findViewById<TextView>(R.id.textViewTime).text = hms
  }
}
