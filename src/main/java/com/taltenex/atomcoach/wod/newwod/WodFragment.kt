/*
 * Builds a form that fills one PersonalWorkOut and hands it to a NewWodPresenter. onViewCreated
 * creates the presenter, asks it for the program list and wires the listeners. The presenter
 * answers through the contract methods successPrograms, successNewWod, showMessage and
 * showInvalidSession. Spinners, pickers and a rich text editor write straight into the shared
 * personalWorkOut, and sendData adds the typed fields before the presenter call. The general and
 * advanced layouts mirror the name, type and date values, and the radio buttons switch between
 * them. The back handler, gated by exists, closes any open dropdown first, then reports false
 * through callback and pops the back stack.
 */
package com.taltenex.atomcoach.wod.newwod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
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
import com.taltenex.atomcoach.model.IconSpinnerItemL
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.personalworkout.PersonalWorkOut
import com.taltenex.atomcoach.model.program.ProgramResponse
import com.taltenex.atomcoach.staticdata.chronometers
import com.taltenex.atomcoach.staticdata.chronometersDesc
import com.taltenex.atomcoach.staticdata.date
import com.taltenex.atomcoach.staticdata.events
import com.taltenex.atomcoach.staticdata.list
import com.taltenex.atomcoach.staticdata.time
import com.taltenex.atomcoach.staticdata.visibilityItems
import com.taltenex.atomcoach.ui.loadingbutton.LoadingButton
import com.taltenex.atomcoach.util.BaseFragment

/**
 * The constructor takes an optional member, whose id goes into the workout, and a callback. The
 * callback receives true after a successful save and false when the user leaves through the back
 * handler.
 */
class WodFragment(
    val member: Member?,
    val callback: (Boolean) -> Unit
) : BaseFragment(),
    NewWodContract.View,
    BottomSheetTimePickerDialog.OnTimeSetListener {

    /**
     * Assigned in onViewCreated, so any use before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: NewWodContract.Presenter
    /**
     * Gates the back handler. It is false while a save is in flight and after the view is
     * destroyed; showMessage and a new view set it back to true.
     */
    private var exists = true
    /**
     * The single object that every spinner and picker callback mutates and that sendData submits.
     * It is a fragment field rather than view state, so selections made before a view is recreated
     * are still sent later.
     */
    private var personalWorkOut: PersonalWorkOut = PersonalWorkOut()
    /**
     * Set by the visibility spinner: false for the item with id 2, true for any other. In sendData
     * it decides whether visibilityAt combines the chosen date with the chosen hour.
     */
    private var isHour: Boolean = false
    /**
     * The visibility item with id 0 sets this to -1 and every other item sets it to 0. sendData
     * passes it to dateTimeServerYYYYMMDD together with the date and hour.
     */
    private var addDay: Int = 0

    /**
     * dateServer and simpleDate are written together by the two date picker callbacks and stay
     * empty until a date is picked.
     */
    private var dateServer: String = ""
    private var simpleDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onPrepareOptionsMenu is never invoked and optAdd would not be hidden.
        setHasOptionsMenu(true)
        // Registering with the fragment as lifecycle owner ties the callback to the fragment's
        // lifecycle. It is active only while the fragment is started and is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (exists) {
                // isOpen returns false after dismissing an open dropdown, so that first back press
                // only closes the dropdown. The fragment also does nothing more when
                // fragmentBackPressed returns true.
                if (isOpen() && !(activity as MainActivity).fragmentBackPressed()) {
                    callback.invoke(false)
                    // popBackStack runs only when an entry exists. With an empty stack, only the
                    // callback is notified.
                    if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // findItem returns null when the menu lacks optAdd, and the non-null MenuItem type then
        // throws.
        val item: MenuItem = menu.findItem(R.id.optAdd)
        item.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wod, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onDestroyView set this flag to false, so a recreated view must re-enable the back
        // handler.
        exists = true
        member?.run {
            // The !! throws when a member is given but its id is null. With no member, memberId
            // keeps the default from PersonalWorkOut().
            personalWorkOut.memberId = id!!
        }
        // A new presenter is built for every view, so each view makes its own request for
        // programs.
        presenter = NewWodPresenter(this)
        presenter.onRequestPrograms()
        setData()
        setEvents()
    }

    private fun setVisible() {
        // The click listeners call this after the radio state has changed, so isChecked reflects
        // the new choice. The name is copied from the field being hidden into the field being
        // shown, so text typed in either layout carries over.
        if(view!!.findViewById<RadioButton>(R.id.radioButtonGeneral).isChecked){
            view!!.findViewById<View>(R.id.normalWod).visibility = VISIBLE
            view!!.findViewById<View>(R.id.advanceWod).visibility = GONE

            view!!.findViewById<EditText>(R.id.editTextNameWod).setText(view!!.findViewById<EditText>(R.id.editTextNameWodAdvanced).text)
        }else{

            view!!.findViewById<View>(R.id.normalWod).visibility = GONE
            view!!.findViewById<View>(R.id.advanceWod).visibility = VISIBLE

            view!!.findViewById<EditText>(R.id.editTextNameWodAdvanced).setText(view!!.findViewById<EditText>(R.id.editTextNameWod).text)
        }
    }

    private fun setEvents() {
        view!!.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            // Cancel goes through the dispatcher, so it follows the same rules as a hardware back
            // press: exists gating, dropdown dismissal, callback(false) and the pop.
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        view!!.findViewById<LoadingButton>(R.id.buttonAccept).setOnClickListener {
            // The button is disabled before sending to block repeated taps. Only showMessage
            // enables it again.
            view!!.findViewById<LoadingButton>(R.id.buttonAccept).isEnabled = false
            try {
                // An exception from showLoading is swallowed, so the save still goes ahead without
                // the loading animation.
                view!!.findViewById<LoadingButton>(R.id.buttonAccept).showLoading()
            } catch (e: Exception) {

            }
            sendData()
        }
        view!!.findViewById<RadioButton>(R.id.radioButtonGeneral).setOnClickListener {
            setVisible()
        }

        view!!.findViewById<RadioButton>(R.id.radioButtonAdvanced).setOnClickListener {
            setVisible()
        }

        view!!.findViewById<Button>(R.id.action_preview).setOnClickListener {
            // Toggles between editing and preview. Each switch to preview reloads the WebView with
            // the editor's current HTML, so edits made since the last preview are shown, and the
            // button label swaps between the edit and preview strings.
            if(view!!.findViewById<Editor>(R.id.editor).visibility == VISIBLE){
                view!!.findViewById<Editor>(R.id.editor).visibility = GONE
                view!!.findViewById<WebView>(R.id.preview).visibility = VISIBLE

                view!!.findViewById<Button>(R.id.action_preview).text = requireContext().getText(R.string.edit)

                view!!.findViewById<WebView>(R.id.preview).settings.apply {
                    minimumFontSize = 16
                    loadWithOverviewMode = true
                    javaScriptEnabled = true
                    defaultFontSize = 16
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                }
                view!!.findViewById<WebView>(R.id.preview).loadDataWithBaseURL(
                    "",
                    view!!.findViewById<Editor>(R.id.editor).contentAsHTML,
                    "text/html; charset=utf-8",
                    "UTF-8",
                    ""
                )
            }else{
                view!!.findViewById<Button>(R.id.action_preview).text = requireContext().getText(R.string.preview)
                view!!.findViewById<Editor>(R.id.editor).visibility = VISIBLE
                view!!.findViewById<WebView>(R.id.preview).visibility = GONE
            }
        }
        // The formatting buttons apply styles to the editor's current selection or block. The
        // colour, numbered list, image and video buttons are hidden, so only the bulleted list
        // (insertList(false)) is reachable.
        view!!.findViewById<Button>(R.id.action_h1).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(
            EditorTextStyle.H1) }
        view!!.findViewById<Button>(R.id.action_h2).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(
            EditorTextStyle.H2) }
        view!!.findViewById<Button>(R.id.action_h3).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(
            EditorTextStyle.H3) }
        view!!.findViewById<ImageButton>(R.id.action_bold).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(
            EditorTextStyle.BOLD) }
        view!!.findViewById<ImageButton>(R.id.action_Italic).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.ITALIC) }
        view!!.findViewById<ImageButton>(R.id.action_indent).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.INDENT) }
        view!!.findViewById<ImageButton>(R.id.action_outdent).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.OUTDENT) }
        view!!.findViewById<ImageButton>(R.id.action_bulleted).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).insertList(false) }
        view!!.findViewById<ImageButton>(R.id.action_color).visibility = GONE
        view!!.findViewById<ImageButton>(R.id.action_unordered_numbered).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).insertList(true) }
        view!!.findViewById<ImageButton>(R.id.action_unordered_numbered).visibility = GONE
        view!!.findViewById<ImageButton>(R.id.action_hr).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).insertDivider() }
        view!!.findViewById<ImageButton>(R.id.action_insert_image).visibility = GONE
        view!!.findViewById<ImageButton>(R.id.action_insert_link).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).insertLink() }
        view!!.findViewById<ImageButton>(R.id.action_erase).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).clearAllContents() }
        view!!.findViewById<ImageButton>(R.id.action_blockquote).setOnClickListener{ view!!.findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.BLOCKQUOTE) }
        view!!.findViewById<ImageButton>(R.id.action_insert_video).visibility = GONE
    }


    private fun setVideo() {
        val url: String = "https://www.youtu.be/_pKst0kKRvs"
        val index: Int = url.lastIndexOf("/")
        val videoPath = url.substring(index, url.length)
        val html = "<iframe>$videoPath</iframe>"
        view!!.findViewById<Editor>(R.id.editor).render(html)
        view!!.findViewById<Editor>(R.id.editor).updateTextStyle(EditorTextStyle.NORMAL)
    }


    private fun setData() {
        //Spinner event
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWod)
            .events { item: IconSpinnerItemL ->
                personalWorkOut.eventCd = item.value
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWod).text = item.text
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWodAdvanced).text = item.text
            }
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWodAdvanced)
            .events { item: IconSpinnerItemL ->
                personalWorkOut.eventCd = item.value
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWod).text = item.text
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWodAdvanced).text = item.text
            }

        //Spinner description Chronometer
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewChronometer).chronometersDesc { item: IconSpinnerItemL ->
            personalWorkOut.cronometerDescription_cd = item.value
        }

        //Spinner chronometer
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewChronometerType).chronometers { item: IconSpinnerItemL ->
            personalWorkOut.typeCronometer = item.value
        }


        //Spinner visibility
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewVisibility).visibilityItems { item: IconSpinnerItemL ->
            personalWorkOut.visibility = item.value
            // Example: the item with id 1 gives addDay 0 and isHour true and shows the time
            // spinner. The item with id 2 gives addDay 0, hides the spinner and clears the stored
            // and shown hour. The item with id 0 gives addDay -1 and isHour true.
            addDay = if (item.id == 0) -1 else 0
            if (item.id == 2) {
                // INVISIBLE rather than GONE keeps the spinner's space, so the surrounding layout
                // does not shift.
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTime).visibility = View.INVISIBLE
                isHour = false
                personalWorkOut.hour = ""
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTime).text = ""
            } else {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTime).visibility = View.VISIBLE
                isHour = true
            }
        }

        //Spinner date
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDate)
            .setOnClickListener {
                // Both date spinners open the picker through spinnerViewTypeDate. Each result
                // updates both labels and stores the server date in applicationDate and
                // dateServer, and the short date in simpleDate.
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDate).date {
                    view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDate).text = it.text
                    view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDateAdvanced).text = it.text
                    //Fecha de aplicaion en servidor
                    personalWorkOut.applicationDate = it.dateServer
                    simpleDate = it.shortDate
                    dateServer = it.dateServer
                }
            }

        //Spinner date advance
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDateAdvanced)
            .setOnClickListener {
                // Same handling as the general date spinner, so a date picked in either layout
                // ends up in identical state.
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDate).date {
                    view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDateAdvanced).text = it.text
                    view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDate).text = it.text
                    personalWorkOut.applicationDate = it.dateServer
                    simpleDate = it.shortDate
                    dateServer = it.dateServer
                }
            }

        //Spinner minutes
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewMinutes)
            .setOnClickListener {
                // Only minutes and seconds reach the workout, converted from the picker's values
                // to Int. timeString is used only for the label.
                time(requireActivity(), true) { minutes, seconds, totalTime, timeString, stringMinutes ->
                    view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewMinutes).text = timeString
                    personalWorkOut.minutes = minutes.toInt()
                    personalWorkOut.seconds = seconds.toInt()
                }
            }

        //Spinner time
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTime)
            .setOnClickListener {
                // The fragment is passed as the OnTimeSetListener, so the chosen time arrives in
                // onTimeSet.
                val mTimePicker = NumberPadTimePickerDialog.newInstance(this@WodFragment, false)
                requireActivity().run {
                    mTimePicker.setHeaderTextColor(getColor(R.color.white))
                    mTimePicker.setBackgroundColor(getColor(R.color.black))
                    mTimePicker.setHeaderColor(getColor(R.color.yellow))
                    mTimePicker.setAccentColor(getColor(R.color.yellow))
                    mTimePicker.setThemeDark(true)
                    mTimePicker.show(supportFragmentManager, "NumberPadTimePickerDialog")
                }
            }
    }

    /**
     * Checks the dropdowns in a fixed order and dismisses only the first one found open, returning
     * false. It returns true only when none of the listed dropdowns is showing. Because it uses
     * view!!, it must not run after the view is destroyed; exists guards against that.
     */
    private fun isOpen(): Boolean {
        return when {
            view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWod).isShowing -> {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWod).dismiss()
                false
            }
            view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWodAdvanced).isShowing -> {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeWodAdvanced).dismiss()
                false
            }
            view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDateAdvanced).isShowing -> {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTypeDateAdvanced).dismiss()
                false
            }
            view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewProgram).isShowing -> {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewProgram).dismiss()
                false
            }
            view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewChronometer).isShowing -> {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewChronometer).dismiss()
                false
            }
            view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewChronometerType).isShowing -> {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewChronometerType).dismiss()
                false
            }
            view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewVisibility).isShowing -> {
                view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewVisibility).dismiss()
                false
            }
            else -> {
                return true
            }
        }
    }

    private fun sendData() {
        // Blocks the back handler while the request is pending. showMessage unblocks it after a
        // failure, but after success it stays false.
        exists = false
        // The description comes from whichever name field belongs to the visible layout.
        if(view!!.findViewById<RadioButton>(R.id.radioButtonGeneral).isChecked) {
            personalWorkOut.description =
                view!!.findViewById<EditText>(R.id.editTextNameWod).text.toString()
        }else {
            personalWorkOut.description =
                view!!.findViewById<EditText>(R.id.editTextNameWodAdvanced).text.toString()
        }
        personalWorkOut.body = view!!.findViewById<Editor>(R.id.editor).contentAsHTML
        // Repetitions is assigned only when the field has text. An empty field leaves the value
        // already in the object.
        if (!view!!.findViewById<EditText>(R.id.editTextRepetitions).text.isNullOrEmpty()) {
            personalWorkOut.repetitions =
                view!!.findViewById<EditText>(R.id.editTextRepetitions).text.toString().toInt()
        }
        personalWorkOut.sendNotification = false

        // Both branches take applicationDate from dateServer. With an hour, visibilityAt is the
        // short date and stored hour joined by a space, converted with the addDay offset. Without
        // one, it is the server date itself.
        if (isHour) {
            //Fecha final de asignación en el servidor, unión con fecha actual y fecha seleccionada
            personalWorkOut.applicationDate = this.dateServer
            personalWorkOut.visibilityAt =
                "$simpleDate ${personalWorkOut.hour}".dateTimeServerYYYYMMDD(addDay)
        } else {
            //Si solo seleccionó fecha pero no hora
            personalWorkOut.applicationDate = this.dateServer
            personalWorkOut.visibilityAt = this.dateServer
        }

        // The presenter also receives whether the general layout is active and whether an hour
        // applies.
        presenter.onNewWod(personalWorkOut, view!!.findViewById<RadioButton>(R.id.radioButtonGeneral).isChecked, isHour)
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setLightBlackTitle(getString(R.string.add_wod_title))
    }

    override fun successNewWod() {
        try {
            // If the fragment is detached, the cast or requireActivity throws and the catch ends
            // the call without notifying callback.
            if (!(activity as MainActivity).fragmentBackPressed()) {
                callback.invoke(true)
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun successPrograms(programs: ProgramResponse) {
        // The reply can arrive after the view is gone, and the view!! lookups below would then
        // throw.
        if (view == null) return
        val items = ArrayList<IconSpinnerItemL>()
        // Each program becomes an item whose id is the program id, whose text is its name and
        // whose value is the id as a string. Choosing one stores the item text, the name, in
        // categoryCd.
        for (i in programs.programs) {
            val l = IconSpinnerItemL()
            l.id = i.id
            l.text = i.name
            l.value = i.id.toString()
            items.add(l)
        }
        //Spinner elements
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewProgram).list(items) { item: IconSpinnerItemL ->
            personalWorkOut.categoryCd = item.text.toString()
        }
    }

    override fun showMessage(message: String) {
        // exists is restored before the null check, so back navigation works again even when no
        // view is left to update.
        exists = true
        if (view == null) return
        showErrorSnackBar(view!!.findViewById<NestedScrollView>(R.id.main), message)
        // Undoes what the accept button did: hides the loading state and re-enables the button so
        // the user can retry.
        view!!.findViewById<LoadingButton>(R.id.buttonAccept).hideLoading()
        view!!.findViewById<LoadingButton>(R.id.buttonAccept).isEnabled = true
    }

    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }

    override fun onDestroyView() {
        // While the fragment has no view, for example when it sits on the back stack, the back
        // callback does nothing. Without this, isOpen would dereference a null view.
        exists = false
        super.onDestroyView()
    }

    override fun onTimeSet(viewGroup: ViewGroup?, hourOfDay: Int, minute: Int) {
        // The same "hour:minute" string is formatted twice, once for display and once for the
        // server. The minute is not zero-padded, so 9:05 is passed as "9:5".
        view!!.findViewById<PowerSpinnerView>(R.id.spinnerViewTime).text =
            "$hourOfDay:$minute".timeToStringAMPM()
        personalWorkOut.hour = "$hourOfDay:$minute".timeToServer()
    }

    /**
     * Both progress callbacks are empty; during a save, progress shows only on the accept button.
     */
    override fun hideProgress() {

    }

    override fun showProgress() {
    }
}
