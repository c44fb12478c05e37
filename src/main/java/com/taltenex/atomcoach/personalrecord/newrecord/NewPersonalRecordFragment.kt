/*
 * A screen where a member enters a personal record and sends it through the presenter. The time
 * dialog, the workout spinner's selection and sendData each write into one shared WorkoutAdd,
 * which is submitted when accept is tapped. The presenter is created in onViewCreated, so it
 * exists before any click handler can call it. Results come back through successWorkout, which
 * fills the spinner, successNewPersonalRecord, which reports to the caller and pops the screen,
 * and showMessage, which shows an error and restores the buttons. The exists and isSearchWod flags
 * stop back presses during a save and stop a second workout fetch.
 */
package com.taltenex.atomcoach.personalrecord.newrecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton

import androidx.activity.addCallback
import androidx.core.widget.NestedScrollView

import com.example.myapplication.util.hideKeyboard
import com.skydoves.powerspinner.PowerSpinnerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.IconSpinnerItemL
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.personalrecord.WorkoutAdd
import com.taltenex.atomcoach.model.workouts.WorkoutResponse
import com.taltenex.atomcoach.staticdata.list
import com.taltenex.atomcoach.staticdata.time
import com.taltenex.atomcoach.ui.loadingbutton.LoadingButton
import com.taltenex.atomcoach.util.BaseFragment

/**
 * The callback gets (null, false) when the user backs out and (member, true) after a successful
 * save; member.branchId must be non-null before the workout picker is tapped.
 */
class NewPersonalRecordFragment(val member: Member, val callback: (Member?, Boolean ) -> Unit): BaseFragment(),
    NewPersonalRecordContract.View {

    /**
     * Set when the workout list is requested; cleared only by showMessage after a failed fetch, so
     * a second tap never sends a second request.
     */
    private var isSearchWod: Boolean = false

    lateinit var presenter: NewPersonalRecordContract.Presenter
    /**
     * Total time from the time dialog; stays 0 when the user never opens the dialog, and sendData
     * copies it unchanged.
     */
    private var time: Long? = 0
    /**
     * False from the accept tap until a success or error result arrives; while false, the back
     * callback does nothing.
     */
    private var exists: Boolean = true
    /**
     * One instance is reused across attempts, so after a failed save a retry overwrites the same
     * fields, and fields set earlier, such as workoutId, are kept.
     */
    private var workoutAdd: WorkoutAdd = WorkoutAdd()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The callback is owned by this fragment, so it only applies while the fragment's
        // lifecycle is active; it pops the stack only when MainActivity.fragmentBackPressed
        // returns false.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (exists && isOpen()) {
                if (!((activity as MainActivity).fragmentBackPressed())) {
                    callback(null, false)
                    if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * The first back press while the workout dropdown is open only closes the dropdown, and this
     * returns false so the screen stays.
     */
    private fun isOpen(): Boolean{
        if(requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWod).isShowing)
        {
            requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWod).dismiss()
            return false
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.optAdd)

        // Hides the activity's add action on this screen.
        menuItem.isVisible = false

        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_personal_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setLightBlackTitle(getString(R.string.capture_personal_record))
        presenter = NewPersonalRecordPresenter(this)

        setEvents()
    }

    private fun setEvents() {
        requireView().findViewById<PowerSpinnerView>(R.id.textViewTime).setOnClickListener {
            // The time helper returns minutes and seconds separately from totalTime, so workoutAdd
            // keeps both the split values and the total.
            time(requireActivity(), true) { minutes, seconds, totalTime, textTime, stringMinutes ->
                requireView().findViewById<PowerSpinnerView>(R.id.textViewTime).text = textTime
                time = totalTime
                workoutAdd.minutes = minutes.toInt()
                workoutAdd.seconds = seconds.toInt()
            }
        }

        requireView().findViewById<LoadingButton>(R.id.buttonAccept).setOnClickListener {
            hideKeyboard(this)
            requireView().findViewById<LoadingButton>(R.id.buttonAccept).showLoading()
            requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled = false
            // The accept button is disabled and exists is cleared before sending, which blocks
            // double submission and back navigation until a result arrives.
            exists = false
            sendData()
        }

        requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWodTemp).setOnClickListener {
            // Guard: the workout list is fetched once per screen, and again only after a failure.
            if(!isSearchWod) {
                isSearchWod = true
                requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).visibility =
                    View.VISIBLE
                // The click runs the listener set below, which shows this button's loading state
                // while the list is fetched.
                requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).performClick()
                requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWodTemp).visibility =
                    View.GONE
                // The !! throws if the member has no branch id.
                presenter.onWorkoutResponse(member.branchId!!)
            }
        }

        requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).setOnClickListener {
            requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).showLoading()
        }
    }

    private fun sendData() {

        workoutAdd.time = time
        workoutAdd.isAsPrescribed = requireView().findViewById<CheckBox>(R.id.checkBoxRx).isChecked
        workoutAdd.calories = 0
        workoutAdd.categoryCd = "open"
        try
        {
            // Blank or non-integer input, such as "" or "12.5", throws inside toInt and is stored
            // as null; "80" becomes 80.
            workoutAdd.maxWeight = requireView().findViewById<EditText>(R.id.editTextMaxWeight).text.toString().toInt()
        } catch (e: Exception)
        {
            workoutAdd.maxWeight = null
        }
        workoutAdd.memberId = member.id
        if(requireView().findViewById<EditText>(R.id.editTextTextMultiLine).text.toString().isNotEmpty())
        {
            // Empty notes are sent as null rather than as an empty string.
            workoutAdd.notes = requireView().findViewById<EditText>(R.id.editTextTextMultiLine).text.toString()
        } else
        {
            workoutAdd.notes = null
        }
        workoutAdd.isPersonalRecord = requireView().findViewById<CheckBox>(R.id.checkBoxPr).isChecked
        workoutAdd.isPrivate = requireView().findViewById<RadioButton>(R.id.radioButtonPrivate).isChecked
        try
        {
            workoutAdd.repetition = requireView().findViewById<EditText>(R.id.editTextReps).text.toString().toInt()
        } catch (e: Exception)
        {
            workoutAdd.repetition = null
        }
        try
        {
            workoutAdd.round = requireView().findViewById<EditText>(R.id.editTextRounds).text.toString().toInt()
        } catch (e: Exception)
        {
            workoutAdd.round = null
        }
        workoutAdd.score = 0

        // The result comes back through successNewPersonalRecord or showMessage.
        presenter.onPersonalRecord(workoutAdd)
    }

    override fun successNewPersonalRecord() {
        exists = true
        // Any exception is swallowed, such as requireActivity throwing because the fragment was
        // detached before the response arrived.
        try
        {
            hideKeyboard(this)
            if (!((activity as MainActivity).fragmentBackPressed())) {
                // Unlike a back press, this passes the member and true to signal a saved record.
                callback(member, true)
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        } catch (e: Exception)
        {

        }

    }

    override fun successWorkout(workoutResponse: WorkoutResponse) {
        // A response that arrives after the view is destroyed is dropped.
        if (view == null) return
        val lst = ArrayList<IconSpinnerItemL>()

        // Each workout becomes a spinner item whose value is its id as text; id 12 gives value
        // "12".
        for(workout in workoutResponse.workouts)
        {
            var item = IconSpinnerItemL()
            item.id = workout.id
            item.text = workout.title
            item.value = workout.id.toString()
            lst.add(item)
        }
        requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWod).list(lst) {
            // If the user never picks an item, workoutId keeps whatever WorkoutAdd already held.
            workoutAdd.workoutId = it.id
        }

        // The placeholder picker and the loading button are swapped for the real spinner, which
        // performClick then opens.
        requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWodTemp).visibility = View.GONE
        requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).visibility = View.GONE
        requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).hideLoading()
        requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWod).visibility = View.VISIBLE
        requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWod).performClick()
    }

    /**
     * These hooks are left empty because the loading buttons show progress instead.
     */
    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun showMessage(message: String) {
        // Save and workout-fetch failures both arrive here; exists is reset before the view check
        // so back works even without a view.
        exists = true
        if (view == null) return

        showErrorSnackBar(requireView().findViewById<NestedScrollView>(R.id.main), message)
        // The accept button is restored so the user can retry the save.
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).hideLoading()
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled = true
        // Failure of the workout list (its loading button still shows): the picker comes back so
        // the list can be asked for again.
        if (requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).visibility == View.VISIBLE) {
            isSearchWod = false
            requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).hideLoading()
            requireView().findViewById<LoadingButton>(R.id.buttonSearchWods).visibility = View.GONE
            requireView().findViewById<PowerSpinnerView>(R.id.powerSpinnerViewWodTemp).visibility = View.VISIBLE
        }
    }

    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }

}
