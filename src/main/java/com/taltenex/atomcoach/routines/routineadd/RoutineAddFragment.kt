/*
 * Runs the screen where a coach writes a routine, optionally for one member, and sends it to the
 * server through a presenter. onViewCreated creates the presenter, fills in the coach and member
 * ids, and wires the listeners in setEvents. The pickers write into the shared routineSend and a
 * few mirror fields (dateServer, simpleDate, isHour, addDay). The accept button calls sendData,
 * which gathers the name, the HTML body and the dates and calls presenter.onNewRoutine. The
 * presenter answers through successNewRoutine, showMessage or showInvalidSession, and the caller's
 * callback gets true after a save or false after a plain back press.
 */
package com.taltenex.atomcoach.routines.routineadd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.activity.addCallback
import androidx.core.widget.NestedScrollView
import com.example.myapplication.util.dateTimeServerYYYYMMDD
import com.example.myapplication.util.timeToServer
import com.example.myapplication.util.timeToStringAMPM
import com.github.irshulx.Editor
import com.github.irshulx.models.EditorTextStyle
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog
import com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog
import com.skydoves.powerspinner.PowerSpinnerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.routine.RoutineSend
import com.taltenex.atomcoach.staticdata.date
import com.taltenex.atomcoach.staticdata.time
import com.taltenex.atomcoach.staticdata.visibilityItems
import com.taltenex.atomcoach.ui.loadingbutton.LoadingButton
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.Settings

/**
 * The callback reports to the opener whether a routine was saved; when member is null,
 * routineSend.id keeps whatever default RoutineSend gives it.
 */
class RoutineAddFragment(val member: Member?, val callback: (Updated:Boolean)->Unit) : BaseFragment(), NewRoutineContract.View, BottomSheetTimePickerDialog.OnTimeSetListener {
    /**
     * Day offset passed to dateTimeServerYYYYMMDD in sendData; the visibility listener sets it to
     * -1 for item id 0 and to 0 for every other item.
     */
    private var addDay: Int = 0
    /**
     * Chooses the sendData branch; the visibility listener sets it true for every item except id
     * 2.
     */
    private var isHour: Boolean=false
    lateinit var presenter: NewRoutineContract.Presenter
    /**
     * Gates the back callback: false while a save request is pending or after the view is
     * destroyed.
     */
    private var exists = true
    private var routineSend= RoutineSend()
    /**
     * Server-format date from the date picker, copied into both date and visibilityAt in sendData.
     */
    private var dateServer = ""
    /**
     * Short date from the date picker, joined with the hour to build visibilityAt when isHour is
     * true.
     */
    private var simpleDate = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The fragment is the lifecycle owner here, so this callback only intercepts back presses
        // while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // A back press that closes an open visibility dropdown goes no further, so leaving the
            // screen takes a second press.
            if (exists && isOpen()) {
              // Only when MainActivity does not handle the press itself does this report "not
              // saved" and pop the screen.
              if(!(activity as MainActivity).fragmentBackPressed()){
                  callback.invoke(false)
                  if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                      requireActivity().supportFragmentManager.popBackStack()
                  }
              }
            }
        }
    }
    // Closes the visibility dropdown if it is showing; returns true when nothing was open.
    private fun isOpen():Boolean{
        if(requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewVisibility).isShowing){
            requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewVisibility).dismiss()
            return false
        }
        return true
    }
    override fun onPrepareOptionsMenu(menu: Menu) {
        // The add action in the options menu does not apply to this screen, so it is hidden here.
        menu.findItem(R.id.optAdd).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_routine_add, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set again because onDestroyView clears it when a view from an earlier pass is destroyed.
        exists = true
        (activity as MainActivity).setLightBlackTitle(getString(R.string.add_result_title))
        presenter = NewRoutinePresenter(this)
        // The non-null assertion throws if no user is signed in when the view is created.
        routineSend.coachId= Settings.currentUser!!.id
        member?.let {
            routineSend.id= it.id
        }
        setEvents()
    }
    private fun setEvents() {
        requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewDateRoutine).setOnClickListener {
            // The date helper returns the display text, the server date and the short date, and
            // all three are kept.
            requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewDateRoutine).date {
                requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewDateRoutine).text=it.text
                routineSend.date=it.dateServer
                simpleDate=it.shortDate
                dateServer=it.dateServer
            }
        }
        requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewDuration).setOnClickListener {
            // The selected duration is shown as text, and its numeric value is stored as a string
            // in routineSend.time.
            time(requireActivity(), false) { duration, _, _, _, stringMinutes ->
                requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewDuration).text=stringMinutes
                 routineSend.time=duration.toString()
            }
        }
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).setOnClickListener {
            // The button is disabled before sending so a second tap cannot send the routine twice;
            // showMessage enables it again after an error.
            requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled=false
            requireView().findViewById<LoadingButton>(R.id.buttonAccept).showLoading()
            sendData()
        }
        // Example: item id 0 gives addDay -1, shows the time field and sets isHour true; id 2
        // gives addDay 0, hides the time field and sets isHour false.
        requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewVisibility).visibilityItems {
            routineSend.visibility=it.value
            addDay=if(it.id==0){
                -1
            }else
                0
            if(it.id==2){
                requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewTime).visibility=View.INVISIBLE
                isHour=false
                // The hour and its text are cleared so an hour picked under an earlier option is
                // not shown or sent.
                routineSend.hour=""
                requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewTime).text=""
            }
            else{
                requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewTime).visibility=View.VISIBLE
                isHour=true
            }

        }
        requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewTime).setOnClickListener {
            // Passing this fragment as the listener routes the picked time to onTimeSet.
            val dialog: NumberPadTimePickerDialog = NumberPadTimePickerDialog.newInstance(this,  false)
            val hostActivity = requireActivity()
            val fm = hostActivity.supportFragmentManager
            dialog.setHeaderTextColor(hostActivity.getColor(R.color.white))
            dialog.setBackgroundColor(hostActivity.getColor(R.color.black))
            dialog.setHeaderColor(hostActivity.getColor(R.color.yellow))
            dialog.setAccentColor(hostActivity.getColor(R.color.yellow))
            dialog.setThemeDark(true)
            dialog.show(fm, "NumberPadTimePickerDialog")
        }

        requireView().findViewById<Button>(R.id.action_preview).setOnClickListener {
            // One button switches between editing and a rendered preview, and its label changes to
            // the action it will do next.
            if (requireView().findViewById<Editor>(R.id.editor).visibility == View.VISIBLE) {
                requireView().findViewById<Editor>(R.id.editor).visibility = View.GONE
                requireView().findViewById<WebView>(R.id.preview).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.action_preview).text = requireContext().getText(
                    R.string.edit)
                requireView().findViewById<WebView>(R.id.preview).settings.minimumFontSize = 16
                requireView().findViewById<WebView>(R.id.preview).settings.loadWithOverviewMode = true
                requireView().findViewById<WebView>(R.id.preview).settings.javaScriptEnabled = true
                requireView().findViewById<WebView>(R.id.preview).settings.defaultFontSize = 16
                requireView().findViewById<WebView>(R.id.preview).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // The preview shows the editor's current HTML with an empty base URL, so it shows
                // what sendData would put in body at this moment.
                requireView().findViewById<WebView>(R.id.preview).loadDataWithBaseURL("", requireView().findViewById<Editor>(R.id.editor).getContentAsHTML(), "text/html; charset=utf-8", "UTF-8", "" )
            } else {
                requireView().findViewById<Button>(R.id.action_preview).text = requireContext().getText(
                    R.string.preview)
                requireView().findViewById<Editor>(R.id.editor).visibility = View.VISIBLE
                requireView().findViewById<WebView>(R.id.preview).visibility = View.GONE
            }
        }
        requireView().findViewById<Button>(R.id.action_h1).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.H1)
        }
        requireView().findViewById<Button>(R.id.action_h2).setOnClickListener { _: View? ->
            requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.H2)
        }
        requireView().findViewById<Button>(R.id.action_h3).setOnClickListener { _: View? ->
            requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.H3)
        }
        requireView().findViewById<ImageButton>(R.id.action_bold).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.BOLD)
        }
        requireView().findViewById<ImageButton>(R.id.action_Italic).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.ITALIC)
        }

        requireView().findViewById<ImageButton>(R.id.action_indent).setOnClickListener { _: View? ->
               requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.INDENT)
        }
        requireView().findViewById<ImageButton>(R.id.action_outdent).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.OUTDENT)
        }
        requireView().findViewById<ImageButton>(R.id.action_bulleted).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).insertList(false)
        }
        // These toolbar actions are hidden, so the editor offers only the styles and inserts wired
        // here.
        requireView().findViewById<ImageButton>(R.id.action_color).visibility= View.GONE
        requireView().findViewById<ImageButton>(R.id.action_unordered_numbered).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).insertList(true)
        }
        requireView().findViewById<ImageButton>(R.id.action_unordered_numbered).visibility= View.GONE
        requireView().findViewById<ImageButton>(R.id.action_hr).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).insertDivider()
        }
        requireView().findViewById<ImageButton>(R.id.action_insert_image).visibility= View.GONE
        requireView().findViewById<ImageButton>(R.id.action_insert_link).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).insertLink()
        }
        requireView().findViewById<ImageButton>(R.id.action_erase).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).clearAllContents()
        }
        requireView().findViewById<ImageButton>(R.id.action_blockquote).setOnClickListener { _: View? ->
                requireView().findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.BLOCKQUOTE)
        }
        requireView().findViewById<ImageButton>(R.id.action_insert_video).visibility= View.GONE
    }
    private fun sendData() {
        // While the save request is pending, exists stays false, so back presses are swallowed by
        // the callback without leaving the screen; showMessage and successNewRoutine set it back to
        // true.
        exists=false
        routineSend.name=requireView().findViewById<EditText>(R.id.editTextNameRoutine).text.toString()
        routineSend.body=requireView().findViewById<Editor>(R.id.editor).getContentAsHTML()
        // Example: with isHour true, simpleDate S and hour H, visibilityAt becomes "S H" passed
        // through dateTimeServerYYYYMMDD(addDay); otherwise visibilityAt is the same as date.
        if (isHour) {
            routineSend.date=dateServer
            routineSend.visibilityAt = "${simpleDate} ${routineSend.hour}".dateTimeServerYYYYMMDD(addDay)
        }else {
            routineSend.date=dateServer
            routineSend.visibilityAt = dateServer
        }
        // routineSend still holds values from earlier picker choices, so anything not picked again
        // is sent as it was last set.
        presenter.onNewRoutine(routineSend, false, isHour)
    }


    override fun hideProgress() {
    }

    override fun showProgress() {
    }

    override fun successNewRoutine() {
        // Set first so back navigation works again even if the code below throws.
        exists=true
        // Any exception from the navigation below is caught and ignored; for example, the cast
        // throws if the fragment is no longer attached.
        try {
            // The same exit path as the back callback, except that it reports true to the opener.
            if(!(activity as MainActivity).fragmentBackPressed()){
                callback.invoke(true)
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        } catch (e: Exception) { }
    }

    override fun showMessage(message: String) {
        exists=true
        // The result can arrive after the view is destroyed; in that case only the flag is reset
        // and nothing is shown.
        if (view == null) return
        showErrorSnackBar(requireView().findViewById<NestedScrollView>(R.id.main), message)
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).hideLoading()
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled=true
    }

    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }
    override fun onDestroyView() {
        // Clearing exists makes the back callback skip isOpen, which would call requireView and
        // throw once the view is gone; onViewCreated sets it again.
        exists=false
        super.onDestroyView()
    }

    override fun onTimeSet(viewGroup: ViewGroup?, hourOfDay: Int, minute: Int) {
        // Both values come from the same "hour:minute" string; for example, 9 and 5 give "9:5"
        // before timeToStringAMPM and timeToServer format it.
        requireView().findViewById<PowerSpinnerView>(R.id.spinnerViewTime).text= "$hourOfDay:$minute".timeToStringAMPM()
        routineSend.hour = "$hourOfDay:$minute".timeToServer()
    }
}
