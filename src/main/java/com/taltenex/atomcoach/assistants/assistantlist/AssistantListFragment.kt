/*
 * Shows the members booked in one fitness class, lets the user mark each one as confirmed or not,
 * add partners through a search screen, and send the result. When the view is created, the
 * fragment asks its presenter for the class's members, and successResponseAssistant, showMessage
 * or errorMessage then fill the list. The accept button splits the members into a "confirmed"
 * reservation and a "reserved" one and sends them one after the other, the second only after
 * successResponseConfirmation answers the first. When the screen closes after a send, or on a back
 * press MainActivity doesn't handle itself, it reports to the callback with null and whether the
 * send went through, then pops the back stack.
 */
package com.taltenex.atomcoach.assistants.assistantlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.myapplication.util.addFragmentSafely
import com.example.myapplication.util.birthDate
import com.example.myapplication.util.dateSmall
import com.example.myapplication.util.timeFromDate
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.assistants.searchpartner.SearchPartherFragment
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.classes.Classe
import com.taltenex.atomcoach.model.classes.FitnessClassResponse
import com.taltenex.atomcoach.model.classes.MemberClass
import com.taltenex.atomcoach.model.reservations.MemberReservation
import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse
import com.taltenex.atomcoach.ui.loadingbutton.LoadingButton
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.NoResultAdapter

/**
 * classes is dereferenced with !! in onViewCreated, so it must be non-null by the time the view is
 * created.
 */
class AssistantListFragment(
    val classes: Classe?,
    val callback: (classes: Classe?, isAccept: Boolean) -> Unit
) : BaseFragment(), AssistantListContract.View {

    lateinit var presenter: AssistantListContract.Presenter
    /**
     * memberClass backs the adapter and the select-all checkbox.
     */
    var memberClass = arrayListOf<MemberClass>()
    /**
     * Holds what the accept click sends; members added from the search screen are appended here
     * too.
     */
    var memberClassUpdate = arrayListOf<MemberClass>()
    var adapter: AssistantListAdapter? = null
    // Whether the back press may close this screen
    var exists = true
    /**
     * Set by the accept click to record which of the two requests it has to send.
     */
    var isSendConfirm = false
    var isSendReserved = false
    /**
     * Kept as a field so successResponseConfirmation can send the reserved members after the
     * confirmed ones are answered.
     */
    var reservationReserved = Reservation()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Registered with this fragment as owner, so the callback goes away with the fragment.
        // MainActivity's fragmentBackPressed gets the press first; only when it returns false does
        // this screen report a cancel and pop itself.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (exists) {
                if (!(activity as MainActivity).fragmentBackPressed()) {

                    callback.invoke(null, false)

                    if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    /**
     * Hides the activity's add action while this screen is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.optAdd)
        menuItem.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_assistant_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setWhiteTitle(classes!!.title)

        requireView().findViewById<TextView>(R.id.textViewDate).text =
            classes.start.dateSmall().birthDate() + " " + timeFromDate(classes.start)

        presenter = AssistantListPresenter(this)

        // The answer comes back through successResponseAssistant, showMessage or errorMessage.
        presenter.onRequestAssistant(classes.id)

        // Starts checked; setAdapter then checks it only when every loaded member is confirmed.
        requireView().findViewById<CheckBox>(R.id.checkb).isChecked = true

        // Copies the checkbox state onto every member of memberClass. Before any member is loaded,
        // adapter is null, so adapter!! throws and the catch ignores the click.
        requireView().findViewById<CheckBox>(R.id.checkb).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    for (mc in memberClass) {
                        mc.isSelected = requireView().findViewById<CheckBox>(R.id.checkb).isChecked
                    }
                    adapter!!.changeSelected(memberClass)
                } catch (_: Exception) {

                }
            }

        })

        requireView().findViewById<ImageView>(R.id.imageViewAdd).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                (activity as MainActivity).addFragmentSafely(
                    SearchPartherFragment(classes, memberClassUpdate) { response, message, state ->
                        if (state) {

                            val layout =
                                requireView().findViewById<ConstraintLayout>(R.id.main)
                            showOkSnackBar(layout, message!!)

                            // With no adapter yet, because the class loaded no members, setAdapter
                            // builds the list from the response and also fills memberClassUpdate.
                            // It then returns before the title is reset. Otherwise the new members
                            // are appended to both the adapter and memberClassUpdate.
                            if (adapter == null) {
                                setAdapter(response!!)
                                return@SearchPartherFragment
                            } else {
                                adapter!!.addData(response!!)
                                memberClassUpdate.addAll(response)
                            }
                        }
                        (activity as MainActivity).setWhiteTitle(classes!!.title)
                    },
                    "FRAGMENT_SEARCH_PARTHER"

                )
            }

        })
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // With no members there is nothing to send.
                    if (memberClassUpdate.isEmpty()) {
                        return
                    }

                    // Example: members A and C selected and B not gives a confirmation with A and
                    // C and reservationReserved with B, with both flags true. The confirmation
                    // goes first, and successResponseConfirmation sends B afterwards.
                    isSendConfirm = false
                    val confirmation = Reservation()
                    confirmation.fitnessClassId = classes!!.id
                    confirmation.status = "confirmed"

                    reservationReserved = Reservation()
                    reservationReserved.fitnessClassId = classes.id
                    reservationReserved.status = "reserved"

                    for (mc in memberClassUpdate) {
                        // isSelected!! throws if it is null; setAdapter sets it on every member it
                        // loads.
                        if (mc.isSelected!!) {
                            isSendConfirm = true

                            val memberReservation = MemberReservation()
                            memberReservation.id = mc.id
                            confirmation.members!!.add(memberReservation)

                        }
                    }
                    isSendReserved = false

                    for (mc in memberClassUpdate) {
                        if (!mc.isSelected!!) {
                            isSendReserved = true

                            val memberReservation = MemberReservation()
                            memberReservation.id = mc.id
                            reservationReserved.members!!.add(memberReservation)

                        }
                    }
                    // The button is disabled so a second click can't send again while the request
                    // is pending.
                    if (isSendConfirm) {
                        (activity as MainActivity).showLoading()
                        requireView().findViewById<LoadingButton>(R.id.buttonAccept)
                            .showLoading()
                        requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled =
                            false

                        presenter.onRequestConfirmation(confirmation)
                    }

                    // Only the reserved request applies here. Its flag is cleared before sending
                    // so successResponseConfirmation treats this as the last request and closes
                    // the screen.
                    if (isSendReserved && !isSendConfirm) {
                        // The check keeps the activity's loading from being shown a second time.
                        if (!(activity as MainActivity).isLoading()) {
                            (activity as MainActivity).showLoading()
                        }
                        isSendReserved = false
                        requireView().findViewById<LoadingButton>(R.id.buttonAccept)
                            .showLoading()
                        requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled =
                            false

                        presenter.onRequestConfirmation(reservationReserved)
                    }
                }
            }
        )
    }

    /**
     * Progress is shown through MainActivity and the accept button in the click handler instead.
     */
    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun successResponseAssistant(fitnessClassResponse: FitnessClassResponse) {
        // The screen may have been left before the answer came.
        if (view == null) return
        // An empty class shows the no-result view and leaves adapter null, so a later add from the
        // search screen builds the list through setAdapter.
        if (fitnessClassResponse.fitnessClass.memberClass.isEmpty()) {
            try {
                requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
                    context?.let { NoResultAdapter(it, "", false) }
            } catch (e: Exception) {
            }
            return
        }

        setAdapter(fitnessClassResponse.fitnessClass.memberClass)
    }

    /**
     * Appends to both lists rather than replacing them. Members whose status is "canceled" are
     * dropped, and only "confirmed" ones start selected. Example: statuses confirmed, reserved,
     * canceled keep two members, select only the first, and uncheck the select-all box.
     */
    fun setAdapter(memberClassList: List<MemberClass>) {
        memberClass.addAll(memberClassList.filter { it.status != "canceled" })
        for (mc in memberClass) {
            mc.isSelected = mc.status == "confirmed"
        }
        // filter returns the same MemberClass objects added to memberClass, so setting isSelected
        // on a member in one list shows in what the accept click reads.
        memberClassUpdate.addAll(memberClassList.filter { it.status != "canceled" })
        for (mc in memberClassUpdate) {
            mc.isSelected = mc.status == "confirmed"
        }
        // all() on an empty list is true, so the box stays checked when nothing is kept.
        requireView().findViewById<CheckBox>(R.id.checkb).isChecked = memberClass.all { it.isSelected!! }
        adapter = context?.let { context ->
            AssistantListAdapter(context, memberClass) { data, updateData, isChange ->
                if (isChange) {
                    var isSelectedAll = true
                    for (mc in memberClass) {
                        if (!mc.isSelected!!) {
                            isSelectedAll = false
                            break
                        }
                    }
                    requireView().findViewById<CheckBox>(R.id.checkb).isChecked = isSelectedAll
                }
            }


        }


        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
            adapter
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
            .scheduleLayoutAnimation()
    }

    /**
     * Runs once per sent request. If no reserved request is pending, the screen hides loading,
     * reports acceptance and pops. Otherwise it sends reservationReserved and clears the flag, so
     * the next answer closes the screen.
     */
    override fun successResponseConfirmation(reservations: ReservationResponse?) {
        exists = true
        if (!(activity as MainActivity).fragmentBackPressed()) {
            if (!isSendReserved) {
                (activity as MainActivity).hideLoading()
                callback.invoke(null, true)

                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            } else {
                isSendReserved = false
                presenter.onRequestConfirmation(reservationReserved)
            }
        }

    }

    /**
     * Replaces the list with the message and leaves the adapter field as it was. The button is
     * re-enabled so the user can try again.
     */
    override fun showMessage(message: String) {
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
            context?.let {
                NoResultAdapter(
                    it,
                    message,
                    false
                )
            }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
            .scheduleLayoutAnimation()
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).hideLoading()
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled = true
        exists = true
    }

    override fun errorMessage(message: String) {
        // The screen may have been left before the answer came.
        if (view == null) return
        // The accept click's loading is hidden. A failed confirmation keeps the loaded members on
        // screen and shows the message over them; a failed load shows it in place of the list.
        (activity as MainActivity).hideLoading()
        if (adapter == null) {
            showMessage(message)
            return
        }
        // A failed request leaves the members' selections unchanged, so a later click resends the
        // same split.
        showErrorSnackBar(requireView().findViewById<ConstraintLayout>(R.id.main), message)
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).hideLoading()
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).isEnabled = true
        exists = true
    }

    /**
     * An invalid session makes MainActivity leave the app.
     */
    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }


}
