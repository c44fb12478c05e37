/*
 * Lets the user search the active members of the current user's branch, tick some of them and book
 * them into a class. Searches go through PartnersPresenter, and answers come back in
 * successResponsePartners: the first page of each search builds the list in setResultAdapter and
 * adds a scroll listener, and later pages are appended by setLastPage. Both share page, isLastPage
 * and isLoading. Ticked members stay in membersClassList across searches and are shown as
 * removable chips by createButtonMember. Accepting sends a Reservation through
 * ReservationPresenter, and successResponseReservation collects the accepted members, leaves the
 * screen and passes them to callback.
 */
package com.taltenex.atomcoach.assistants.searchpartner

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.myapplication.util.hideKeyboard
import com.example.myapplication.util.openActivityNew
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.snackbar.Snackbar
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.initapp.InitActivity
import com.taltenex.atomcoach.model.classes.Classe
import com.taltenex.atomcoach.model.classes.MemberClass
import com.taltenex.atomcoach.model.classes.MemberEnd
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.member.MemberFilter
import com.taltenex.atomcoach.model.member.MemberResponse
import com.taltenex.atomcoach.model.reservations.MemberReservation
import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse
import com.taltenex.atomcoach.model.coach.Session
import com.taltenex.atomcoach.partners.PartnersContract
import com.taltenex.atomcoach.partners.PartnersPresenter
import com.taltenex.atomcoach.ui.loadingbutton.LoadingButton
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter
import com.taltenex.atomcoach.util.PaginationScrollListener
import com.taltenex.atomcoach.util.Settings

/**
 * classes supplies the fitness class id for the reservation. Members whose id matches a memberEnd
 * id in memberClassAssistant are left out of every page. callback receives (members, message,
 * success): (null, "", false) when leaving, and the accepted list with the server message and true
 * after a booking.
 */
class SearchPartherFragment(
    val classes: Classe?,
    val memberClassAssistant: ArrayList<MemberClass>?,
    val callback: (ArrayList<MemberClass>?, String, Boolean) -> Unit
) :
    BaseFragment(), PartnersContract.View, ReservationContract.View {

    /**
     * Both presenters are lateinit and only assigned in onViewCreated, so any use before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: PartnersContract.Presenter
    lateinit var reservationPresenter: ReservationContract.Presenter
    var adapter: AssistantAddAdapter? = null
    var snackbar: Snackbar? = null
    var memberFilter = MemberFilter()
    /**
     * Next page number to request. It becomes 2 once the first page is shown, and setLastPage
     * raises it after each appended page.
     */
    var page = 1
    /**
     * isLastPage and isLoading are read by the PaginationScrollListener added in setResultAdapter
     * to decide whether scrolling asks for more.
     */
    var isLastPage = false
    var isLoading = false
    var layoutManager: LinearLayoutManager? = LinearLayoutManager(context)
    /**
     * Every member the user has ticked or unticked, with its selection state, kept across
     * searches. Entries are only deselected, never removed, and the list is the source for the
     * chips and for the reservation.
     */
    var membersClassList: ArrayList<MemberClass>? = null
    /**
     * Filled only in successResponseReservation with the members the server accepted.
     */
    var membersClassListSend: ArrayList<MemberClass>? = null
    var session: Session? = Settings.currentUser
    /**
     * Gates the back handler. In this class it only ever gets set to true.
     */
    var exists = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered with the fragment as lifecycle owner, so the handler is active only while
        // this fragment is.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            if (exists) {
                // This screen reports a cancel through callback and pops itself only when
                // MainActivity.fragmentBackPressed() returns false.
                if (!(activity as MainActivity).fragmentBackPressed()) {
                    callback(null, "", false)
                    if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item: MenuItem = menu.findItem(R.id.optAdd)
        // Hides the optAdd action while this screen is shown.
        item.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_parther, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setLightBlackTitle(getString(R.string.partners))
        membersClassList = ArrayList()
        membersClassListSend = ArrayList()
        // Placeholder list shown while the partners are loading
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
            context?.let { ItemDefaultAdapter(it, true) {} }
        this.presenter = PartnersPresenter(this)
        this.reservationPresenter = ReservationPresenter(this)
        // The page, state and branch set here stay in memberFilter for later searches and pages.
        memberFilter.page = "1"
        memberFilter.state = "active"
        // Throws if there is no current session or the session has no branch, since both are
        // force-unwrapped.
        memberFilter.branchId = session!!.branch!!.id.toString()
        // Built once and reused: shown when a further page is requested, and handed to the adapter
        // in setLastPage.
        snackbar = getSnackbar(
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList),
            "Cargando ...."
        )
        // adapter is still null here, so the answer is handled by setResultAdapter as a first
        // page.
        this.presenter.onRequestPartners(memberFilter)
        setSearchEvent()
    }

    private fun setSearchEvent() {
        requireView().findViewById<EditText>(R.id.editTextSearch).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // Clears the list to the loading placeholder before the new search replaces it.
                hideKeyboard(this)
                requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
                    context?.let { ItemDefaultAdapter(it, true) {} }
                requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
                // This must run before the filter is set, because restartAdapter resets the filter to ""
                // and would wipe the typed search text.
                restartAdapter()
                memberFilter.filter = requireView().findViewById<EditText>(R.id.editTextSearch).text.toString().trim()
                this.presenter.onRequestPartners(memberFilter)
                return@setOnEditorActionListener true
            }
            false
        }
        // The clear button empties the field, and restartAdapter also empties memberFilter.filter,
        // so the request returns the unfiltered first page.
        requireView().findViewById<ImageView>(R.id.imageViewCancel).setOnClickListener {
            requireView().findViewById<EditText>(R.id.editTextSearch).setText(null)
            hideKeyboard(this)
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
                context?.let { ItemDefaultAdapter(it, true) {} }
            requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
            restartAdapter()
            this.presenter.onRequestPartners(this.memberFilter)
        }
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).setOnClickListener {
            // Returns without a request only when no member has ever been ticked. Entries that
            // were ticked and later unticked keep the list non-empty.
            if (membersClassList!!.isEmpty()) return@setOnClickListener
            requireView().findViewById<LoadingButton>(R.id.buttonAccept).showLoading()
            val reservation = Reservation()
            reservation.fitnessClassId = classes!!.id
            for (member in membersClassList!!) {
                // Only entries whose isSelected is true become MemberReservation entries, and
                // isSelected must not be null.
                if (member.isSelected!!) {
                    val reservationMember = MemberReservation()
                    reservationMember.id = member.id
                    reservation.members!!.add(reservationMember)
                }
            }
            // The answer arrives in successResponseReservation, or in showMessage or errorMessage,
            // which stop the button's loading state.
            reservationPresenter.onRequestReservation(reservation)
        }
    }

    override fun successResponsePartners(members: MemberResponse) {
        // The screen may have been left before the answer came.
        if (view == null) return
        // An empty answer replaces whatever is listed with the no-results view, whether it is a
        // first page or a later one.
        if (members.members.isEmpty()) {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
                context?.let { NoResultAdapter(it, null, true) }
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
                .scheduleLayoutAnimation()
        } else {
            // A null adapter marks the first page of a search. Copying isSelected from
            // membersClassList makes a member ticked in an earlier search show as ticked again,
            // for example when member 7 was ticked, then the search text changed, and 7 appears
            // again.
            if (adapter == null) {
                for (member in members.members) {
                    for (memberClass in membersClassList!!) {
                        if (member.id == memberClass.id) {
                            member.isSelected = memberClass.isSelected
                        }
                    }
                }
                setResultAdapter(members)
            } else {
                // With an adapter in place, the answer is a further page requested by the scroll
                // listener.
                setLastPage(members)
            }
        }
    }

    /**
     * Makes the next answer count as a first page. Removing the scroll listener stops the old
     * listener from requesting pages of the previous search with its old page count.
     */
    private fun restartAdapter() {
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
            .clearOnScrollListeners()
        adapter = null
        memberFilter.filter = ""
        memberFilter.page = "1"
        memberFilter.isInitLoad = true
        isLastPage = false
        isLoading = false
        page = 1
    }

    private fun setResultAdapter(members: MemberResponse) {
        // The loop iterates memberTem while removing from listResult. Removing from the list being
        // iterated would throw ConcurrentModificationException.
        val memberTem = ArrayList<Member>()
        memberTem.addAll(members.members)
        val listResult = ArrayList<Member>()
        listResult.addAll(members.members)
        // Leave out members that are already assistants of the class
        if (!memberClassAssistant.isNullOrEmpty()) {
            for (memberClass in memberClassAssistant!!) {
                for (member in memberTem) {
                    // Every entry of memberClassAssistant must have a non-null memberEnd.
                    if (member.id == memberClass.memberEnd!!.id) {
                        listResult.remove(member)
                    }
                }
            }
        }
        // When nothing is left, return exits before the assignment, so adapter stays null, no
        // scroll listener is added, and the next answer again goes through setResultAdapter.
        adapter = if (listResult.isEmpty()) {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
                context?.let { NoResultAdapter(it, null, true) }
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
                .scheduleLayoutAnimation()
            return
        } else {
            context?.let {
                // Called on each toggle; when valid is false nothing happens. When valid is true,
                // an existing entry with the same id gets the new state, otherwise a MemberClass
                // is built from the member's id, name and avatar and added. The chip row is then
                // rebuilt.
                AssistantAddAdapter(it, listResult) { member, valid ->
                    if (valid) {
                        var newMember = true
                        for (memberClass in membersClassList!!) {
                            if (memberClass.id == member.id) {
                                memberClass.isSelected = member.isSelected
                                newMember = false
                                break
                            }
                        }
                        if (newMember) {
                            val memberClass = MemberClass()
                            memberClass.isSelected = member.isSelected
                            memberClass.id = member.id
                            val memberEnd = MemberEnd()
                            memberEnd.name = member.name
                            memberEnd.avatarFileName = member.avatarFileName
                            memberClass.memberEnd = memberEnd
                            membersClassList!!.add(memberClass)
                        }
                        createButtonMember()
                    }
                }
            }
        }
        // isInitLoad is set by restartAdapter and cleared below, so listeners are dropped again
        // before the new one is added.
        if (memberFilter.isInitLoad)
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
                .clearOnScrollListeners()
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
            adapter
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).layoutManager =
            layoutManager
        layoutManager?.let {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
                ?.addOnScrollListener(object : PaginationScrollListener(it) {
                    override fun isLastPage(): Boolean = this@SearchPartherFragment.isLastPage
                    override fun isLoading(): Boolean = this@SearchPartherFragment.isLoading

                    override fun loadMoreItems() {
                        this@SearchPartherFragment.isLoading = true
                        // With pages = 3, this first answer leaves page at 2. Scrolling requests
                        // pages 2 and 3, and setLastPage raises page to 3 and then 4. The next
                        // scroll finds 4 > 3 and sets isLastPage, so no more requests follow.
                        if (page <= members.pages) {
                            memberFilter.page = page.toString()
                            presenter.onRequestPartners(memberFilter)
                            // Shown while the next page loads; setLastPage passes it to addData.
                            snackbar!!.show()
                        } else {
                            this@SearchPartherFragment.isLastPage = true
                        }
                    }
                })
        }
        memberFilter.isInitLoad = false
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
            .scheduleLayoutAnimation()
        // The first page is now shown, so the next request is for page 2.
        page++
    }

    private fun setLastPage(members: MemberResponse) {
        // Uses the page count of this answer. When it holds, the page is appended and isLoading is
        // cleared so the listener may ask again. Otherwise only isLastPage is set.
        if (page <= members.pages) {
            page++
            isLoading = false
            val newItems = ArrayList<Member>()
            // Applies the same exclusion of existing assistants as setResultAdapter, this time to
            // the appended page.
            newItems.addAll(members.members.filter { m -> memberClassAssistant.orEmpty().none { it.memberEnd!!.id == m.id } })
            // Passes the new items together with the snackbar and membersClassList.
            adapter!!.addData(
                newItems,
                snackbar!!,
                membersClassList!!
            )
        } else {
            isLastPage = true
        }
    }

    override fun successResponseConfirmation(reservations: ReservationResponse) {}
    override fun successResponseReservation(reservations: ReservationResponse) {
        // The screen may have been left before the answer came.
        if (view == null) return
        // A member is sent back only if it appears in both validMembers and membersClassList. Its
        // memberEnd id is set to the member's own id before it is added.
        for (memberReservation in reservations.validMembers) {
            for (memberSearch in membersClassList!!) {
                if (memberReservation.id == memberSearch.id) {
                    memberSearch.memberEnd!!.id = memberSearch.id
                    membersClassListSend!!.add(memberSearch)
                }
            }
        }
        // When MainActivity does not handle the back step, callback is called twice: first with
        // (null, "", false), then, after the pop, with the accepted members, the server message
        // and true.
        if (!(activity as MainActivity).fragmentBackPressed()) {
            callback(null, "", false)
            if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                requireActivity().supportFragmentManager.popBackStack()
            }
            callback(membersClassListSend, reservations.message, true)
        }
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * Like errorMessage, this stops the accept button's loading state and replaces the list with a
     * no-results view that shows the message.
     */
    override fun showMessage(message: String) {
        exists = true
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).hideLoading()
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
            context?.let { NoResultAdapter(it, message, true) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
            .scheduleLayoutAnimation()
    }

    override fun errorMessage(message: String) {
        // The screen may have been left before the answer came.
        if (view == null) return
        exists = true
        requireView().findViewById<LoadingButton>(R.id.buttonAccept).hideLoading()
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList).adapter =
            context?.let { NoResultAdapter(it, message, true) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistantList)
            .scheduleLayoutAnimation()
    }


    /**
     * Rebuilds the chip row from scratch each time: one chip for each selected entry of
     * membersClassList, in list order, each tagged with the member id so its click handler can
     * find the entry.
     */
    private fun createButtonMember() {
        requireView().findViewById<FlexboxLayout>(R.id.flexbox).removeAllViews()
        membersClassList!!.forEach {
            if (it.isSelected!!) {
                val button = Button(context)
                button.setBackgroundResource(R.drawable.flex_item_background)
                button.setTextColor(
                    button.resources.getColor(
                        android.R.color.white,
                        null
                    )
                )
                button.textSize = 10f
                // The font is loaded from the application's assets again for every chip.
                button.typeface = Typeface.createFromAsset(AtomCoach.context.assets, "font/roboto.ttf")
                button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_20, 0)
                val padding =
                    requireContext().resources.getDimensionPixelSize(R.dimen._5sdp)
                button.setPadding(
                    padding,
                    0,
                    padding,
                    0
                )
                button.text = it.memberEnd!!.name
                button.tag = it.id
                button.gravity = Gravity.CENTER
                val layoutParams =
                    FlexboxLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                layoutParams.setMargins(
                    requireContext().resources.getDimensionPixelSize(R.dimen._3sdp),
                    requireContext().resources.getDimensionPixelSize(R.dimen._3sdp),
                    requireContext().resources.getDimensionPixelSize(R.dimen._3sdp),
                    requireContext().resources.getDimensionPixelSize(R.dimen._3sdp)
                )
                button.layoutParams = layoutParams
                // Tapping a chip deselects the member it stands for
                button.setOnClickListener { view: View ->
                    membersClassList!!.forEach {
                        // The tag holds the id as Any, so both sides are compared as strings.
                        if (it.id.toString() == view.tag.toString()) {
                            it.isSelected = false
                            requireView().findViewById<FlexboxLayout>(R.id.flexbox)
                                .removeView(view)
                            // Keeps the list's checkmarks in step with the chip just removed. With
                            // no results shown, the next ones take it from membersClassList.
                            adapter?.changeSelectedMemberClass(membersClassList!!)
                            return@setOnClickListener
                        }
                    }
                }
                requireView().findViewById<FlexboxLayout>(R.id.flexbox).addView(button)
            }
        }
    }

    /**
     * Overwrites the saved token and opens InitActivity after showing the invalid-user toast.
     */
    override fun showInvalidSession() {
        showToast(getString(R.string.invalid_user))
        Settings.saveToken("")
        requireContext().openActivityNew(InitActivity::class.java)
    }
}
