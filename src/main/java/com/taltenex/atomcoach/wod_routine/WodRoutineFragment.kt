/*
 * Shows a calendar with the wods and routines that fall on the selected day. setEvents installs a
 * placeholder adapter, marks today, fixes the request window and starts a chain of calls.
 * successResponseWod stores the wods and then asks for routines. successResponseRoutine then
 * merges the routines in, sorts the entries, marks every day that has one and filters them to the
 * selected day. Picking another date only refilters the cached entries. A successful add from the
 * options menu resets the adapter and reruns the whole chain.
 */
package com.taltenex.atomcoach.wod_routine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout

import com.example.myapplication.util.addFragmentSafely
import com.example.myapplication.util.dateRoutine
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.wodroutine.WodRoutine
import com.taltenex.atomcoach.model.wodroutine.WodRoutineResponse
import com.taltenex.atomcoach.routines.routineadd.RoutineAddFragment
import com.taltenex.atomcoach.staticdata.currentDateYYYYMMDD
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.EventDecorator
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter
import com.taltenex.atomcoach.wod.newwod.WodFragment
import com.taltenex.atomcoach.wod_routine.detail.WodRoutineDetailsFragment

import java.util.Calendar
import java.util.HashSet

class WodRoutineFragment : BaseFragment(), WodRoutineContract.View {

    /**
     * Holds the moment the fragment was created, so setEvents marks that day as selected on the
     * calendar.
     */
    private var calendar = Calendar.getInstance()
    /**
     * start and end are set once in setEvents, and reloadData and both success callbacks read them
     * with !!, so no request may be made before setEvents runs.
     */
    private var start: String? = null
    private var end: String? = null
    /**
     * wodRoutine caches every wod and routine in the window; list holds only the entries for the
     * selected day and is what the adapter shows.
     */
    private var wodRoutine = ArrayList<WodRoutine>()
    private var list = ArrayList<WodRoutine>()
    lateinit var presenter: WodRoutineContract.Presenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The callback is tied to this fragment's lifecycle. MainActivity gets the first chance at
        // the press, otherwise one back stack entry is popped. With an empty back stack the press
        // is still taken here and nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if ((activity as MainActivity).fragmentBackPressed()) {
                // The event has been consumed in the Activity. Do nothing here.
            } else {
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    /**
     * The add item is made visible whenever this fragment's menu is prepared, and
     * onOptionsItemSelected handles taps on it.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val item: MenuItem = menu.findItem(R.id.optAdd)
        item.isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wod_routine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle(getString(R.string.wod_rountine))
        setEvents()
    }

    private fun setEvents() {
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).adapter =
            context?.let { context ->
                ItemDefaultAdapter(context, false) { }
            }
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)
            .setDateSelected(calendar.time, true)
        // The window runs from currentDateYYYYMMDD(-60) to currentDateYYYYMMDD(30), so dates
        // outside it never show any entries or marks.
        start = currentDateYYYYMMDD(-60)
        end = currentDateYYYYMMDD(30)
        // The presenter is created here, which is why reloadData can only run after this line.
        presenter = WodRoutinePresenter(this)
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)
            .setOnDateChangedListener(object : OnDateSelectedListener {
                override fun onDateSelected(
                    widget: MaterialCalendarView,
                    date: CalendarDay,
                    selected: Boolean
                ) {
                    // Rebuilds list from the cache without a new request. The string of
                    // dateRoutine's result must equal the string of selectedDate.date, so both
                    // must print in the same format. Entries whose date gives null are skipped.
                    list.clear()
                    for (item in wodRoutine) {
                        if (dateRoutine(item.applicationDate) != null) {
                            if (dateRoutine(item.applicationDate).toString() == requireView().findViewById<MaterialCalendarView>(
                                    R.id.calendarView
                                ).selectedDate.date.toString()
                            ) {
                                list.add(item)
                            }
                        }
                    }
                    updateList()
                }

            })
        // Starts the chain: wods first, then routines from successResponseWod.
        reloadData()
    }

    private fun reloadData() {
        presenter.onRequestWod(start!!, end!!)

    }

    /**
     * Both lists are replaced so entries from an earlier load don't carry over. list is emptied
     * here because successResponseRoutine only appends to it. The routine request is sent only
     * once wods arrive, so an error on wods means no routine request.
     */
    override fun successResponseWod(wodRoutineResponse: WodRoutineResponse) {
        wodRoutine = ArrayList()
        list = ArrayList()
        wodRoutine = wodRoutineResponse.wods
        presenter.onRequestRoutine(start!!, end!!)
    }

    override fun successResponseRoutine(wodRoutineResponse: WodRoutineResponse) {
        // The response can arrive after the view is gone, and the code below needs requireView.
        if (view == null) return
        for (item in wodRoutineResponse.routine) {
            // Routines are copied into the wod fields (date, body, time) so one adapter and one
            // date match serve both kinds; isWod = false tells them apart. A routine's time comes in
            // seconds and myTime is read in milliseconds.
            item.isWod = false;
            item.applicationDate = item.start
            item.body = item.description
            item.myTime = item.time * 1000
            wodRoutine.add(item)
        }
        // Wods and routines are now mixed, so sorting by applicationDate puts them in date order.
        // For example, a routine starting before a wod is listed first on the same day.
        wodRoutine.sortWith(compareBy { it.applicationDate })
        // A HashSet keeps one CalendarDay per day, however many entries share that date.
        val set = HashSet<CalendarDay>()
        for (item in wodRoutine) {
            set.add(CalendarDay.from(dateRoutine(item.applicationDate)))
            if (dateRoutine(item.applicationDate) != null) {
                if (dateRoutine(item.applicationDate).toString() == requireView().findViewById<MaterialCalendarView>(
                        R.id.calendarView
                    ).selectedDate.date.toString()
                ) {
                    list.add(item)
                }
            }
        }
        // EventDecorator receives the set of days that have entries.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).addDecorators(
            EventDecorator(
                set
            )
        )
        updateList()
    }

    /**
     * An empty list shows NoResultAdapter with the no_result text. Otherwise WodRoutineAdapter
     * shows the list, and tapping an item opens WodRoutineDetailsFragment, whose callback sets
     * this screen's title again. scheduleLayoutAnimation replays the list's entry animation on
     * every update.
     */
    private fun updateList() {
        if (list.isEmpty()) {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).adapter =
                context?.let { context ->
                    NoResultAdapter(
                        context, getString(R.string.no_result),
                        false
                    )
                }
        } else {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).adapter =
                context?.let { context ->
                    WodRoutineAdapter(
                        context,
                        list,
                    ) {
                        (activity as MainActivity).addFragmentSafely(
                            WodRoutineDetailsFragment(it) {
                                (activity as MainActivity).setWhiteTitle(
                                    getString(
                                        R.string.wod_rountine
                                    )
                                )
                            },
                            "FRAGMENT_WOD_ROUTINE_DETAILS"
                        )
                    }
                }
        }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).scheduleLayoutAnimation()
    }

    /**
     * Shows the message and replaces the adapter with NoResultAdapter with a null text. list and
     * wodRoutine are left as they were, so choosing another date can show cached entries again.
     */
    override fun showMessage(message: String) {
        if (view == null) return
        val view = requireView().findViewById<ConstraintLayout>(R.id.main)
        showErrorSnackBar(view, message)
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).adapter =
            context?.let { context ->
                NoResultAdapter(
                    context, null,
                    false
                )
            }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine)
            .scheduleLayoutAnimation()
    }

    /**
     * Same handling as showMessage: a snackbar on the main layout and a NoResultAdapter with a
     * null text.
     */
    override fun errorMessage(message: String) {
        if (view == null) return
        val view = requireView().findViewById<ConstraintLayout>(R.id.main)
        showErrorSnackBar(view, message)
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).adapter =
            context?.let { context ->
                NoResultAdapter(
                    context, null,
                    false
                )
            }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine)
            .scheduleLayoutAnimation()
    }

    /**
     * The presenter can call these, but the screen shows no progress indicator.
     */
    override fun hideProgress() {
    }

    override fun showProgress() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.optAdd -> {
                // The dialog reports a Boolean: true opens the wod form and false opens the
                // routine form.
                context?.let { context ->
                    WodRoutineDialog(
                        context
                    ) { optionWOD ->
                        if (optionWOD)
                            addWod()
                        else
                            addRoutine()

                    }.show()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Opens RoutineAddFragment with null. When its callback reports true, the adapter is reset to
     * the placeholder, the whole chain reloads and a confirmation shows. The title is set again
     * whether or not anything was added.
     */
    private fun addRoutine() {
        (activity as MainActivity).addFragmentSafely(
            RoutineAddFragment(null) { update ->
                if (update) {
                    requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).adapter =
                        context?.let { context ->
                            ItemDefaultAdapter(
                                context, false
                            ) { }
                        }
                    reloadData()
                    showOkSnackBar(requireView().findViewById(R.id.main), getString(R.string.new_routine_add))
                }
                (activity as MainActivity).setWhiteTitle(
                    getString(
                        R.string.wod_rountine
                    )
                )
            },
            "FRAGMENT_ADD_RESULT"
        )
    }

    /**
     * Same flow as addRoutine, but it sets the title before handling the update and shows the
     * new_wood_add message.
     */
    private fun addWod() {
        (activity as MainActivity).addFragmentSafely(
            WodFragment(null) { update ->
                (activity as MainActivity).setWhiteTitle(
                    getString(
                        R.string.wod_rountine
                    )
                )
                if (update) {
                    requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewWodRoutine).adapter =
                        context?.let { context ->
                            ItemDefaultAdapter(
                                context, false
                            ) { }
                        }
                    reloadData()
                    showOkSnackBar(requireView().findViewById(R.id.main), getString(R.string.new_wood_add))
                }
            },
            "FRAGMENT_ADD_WOD"
        )
    }

    /**
     * An invalid session leaves the app through MainActivity.exitApp.
     */
    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }
}
