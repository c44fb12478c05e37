/*
 * Shows a searchable, page-by-page list of members in a recycler view, asks a PartnersPresenter
 * for each page and opens a user profile when a row is picked. Each new list goes through
 * restartAdapter before presenter.onRequestPartners is called, whether it starts on view creation,
 * a keyboard search or the cancel button; restartAdapter resets the page counters and the filter.
 * The presenter answers through successResponsePartners, showMessage, errorMessage or
 * showInvalidSession. The first non-empty answer builds the adapter and a scroll listener, and
 * later answers append rows. The fields page, isLoading and isLastPage are shared between these
 * callbacks and the scroll listener, which reads them through isLoading() and isLastPage().
 */
package com.taltenex.atomcoach.partners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.myapplication.util.addFragmentSafely
import com.example.myapplication.util.hideKeyboard
import com.google.android.material.snackbar.Snackbar
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.member.MemberFilter
import com.taltenex.atomcoach.model.member.MemberResponse
import com.taltenex.atomcoach.profileuser.ProfileUserFragment
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter
import com.taltenex.atomcoach.util.PaginationScrollListener

class PartnersFragment : BaseFragment(), PartnersContract.View {

    /**
     * Made anew in each onViewCreated; being lateinit, no search or scroll callback may run before
     * that.
     */
    lateinit var presenter: PartnersContract.Presenter
    /**
     * Null means no list has been built for the current filter yet; successResponsePartners uses
     * this to choose between building the list and appending a page.
     */
    var partnerAdapter: PartnerAdapter? = null
    var snackbar: Snackbar? = null

    var memberFilter = MemberFilter()
    /**
     * Next page to ask for: it is 2 once the first page is shown and grows by one for each page
     * shown after that.
     */
    var page = 1
    var isLastPage = false
    var isLoading = false
    var layoutManager: LinearLayoutManager? = LinearLayoutManager(context)

    /**
     * Lifecycle Methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onPrepareOptionsMenu is called for this fragment, where the add action is
        // hidden.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val item: MenuItem = menu.findItem(R.id.optAdd)
        item.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_partners, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setWhiteTitle(getString(R.string.partners))

        // A placeholder adapter fills the list until the presenter answers.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).adapter =
            context?.let { ItemDefaultAdapter(it, false) { } }

        presenter = PartnersPresenter(this)
        // A view made again on coming back starts its list anew, keeping the search.
        layoutManager = LinearLayoutManager(context)
        // restartAdapter blanks the search text, so it is saved here and put back, letting a
        // search made before still apply to the first request.
        val filter = memberFilter.filter
        restartAdapter()
        memberFilter.filter = filter


        // Shown when the scroll listener asks for a further page.
        snackbar = getSnackbar(requireView().findViewById(R.id.recyclerViewPartners), "Cargando ....")

        presenter.onRequestPartners(memberFilter)

        setSearchEvent()
    }


    /**
     * Functionality Methods
     */
    private fun setSearchEvent() {

        requireView().findViewById<EditText>(R.id.editTextSearch)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(this)
                    requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).adapter =
                        context?.let { ItemDefaultAdapter(it, false) { } }
                    requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
                    restartAdapter()
                    // Set after restartAdapter, which would otherwise blank it; the text "  ana "
                    // is sent as "ana".
                    memberFilter.filter = requireView().findViewById<EditText>(R.id.editTextSearch).text.toString().trim()

                    presenter.onRequestPartners(memberFilter)
                    true
                } else {
                    false
                }
            }
        requireView().findViewById<ImageView>(R.id.imageViewCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The filter text stays blank from restartAdapter, so this request asks for the
                // unfiltered list.
                requireView().findViewById<EditText>(R.id.editTextSearch).setText(null)
                hideKeyboard(this@PartnersFragment)
                requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).adapter =
                    context?.let { ItemDefaultAdapter(it, false) { } }
                requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
                restartAdapter()
                presenter.onRequestPartners(memberFilter)
            }
        })
    }

    /**
     * View Methods
     */
    override fun successResponsePartners(members: MemberResponse) {
        // Answers can arrive after the view is gone; they are dropped, since requireView would
        // throw.
        if (view == null) return

        // An empty answer replaces whatever list is shown with the no-result view.
        if (members.members.isEmpty()) {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).adapter =
                context?.let { NoResultAdapter(it, null, false) }
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).scheduleLayoutAnimation()
        } else {
            if (partnerAdapter == null) setResultAdapter(members)
            else setLastPage(members)
        }
    }

    private fun restartAdapter() {
        // A new list gets its own filter, so the model can drop answers for the one before.
        memberFilter = memberFilter.copy()
        // Removing the old listener stops it from asking for further pages of the previous list.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).clearOnScrollListeners()
        partnerAdapter = null
        memberFilter.filter = ""
        memberFilter.page = "1"
        memberFilter.isInitLoad = true
        isLastPage = false
        isLoading = false
        page = 1
    }

    private fun setResultAdapter(members: MemberResponse) {

        // A mutable ArrayList is handed to the adapter so later pages can be appended to it.
        val list = ArrayList<Member>().apply {
            addAll(members.members)
        }

        partnerAdapter = context?.let { PartnerAdapter(it, list, this::onItem) }

        // On a first load, listeners left from an earlier list are removed before the new one is
        // added.
        if (memberFilter.isInitLoad) requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).clearOnScrollListeners()

        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).adapter = partnerAdapter
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).layoutManager = layoutManager

        layoutManager?.let { layoutManager ->
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners)?.addOnScrollListener(object :
                PaginationScrollListener(layoutManager) {
                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }

                override fun loadMoreItems() {
                    isLoading = true
                    // members.pages comes from the first answer. With pages = 3, page is 2 after
                    // the first page, so scrolling asks for page 2 and then page 3. When page
                    // reaches 4 this check fails and isLastPage ends the paging.
                    if (page <= members.pages) {
                        memberFilter.page = page.toString()
                        presenter.onRequestPartners(memberFilter)
                        snackbar!!.show()
                    } else {
                        isLastPage = true
                    }
                }
            })
        }

        // Answers after this one append to the list instead of building it.
        memberFilter.isInitLoad = false

        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).scheduleLayoutAnimation()
        // The first page is now shown, so the next request is for page 2.
        page++
    }

    private fun setLastPage(members: MemberResponse) {
        // Uses the page count of each later answer; isLoading is cleared only when a page is
        // appended, which lets the listener ask again.
        if (page <= members.pages) {
            page++
            isLoading = false
            partnerAdapter!!.addData(members.members, snackbar!!)
        } else {
            isLastPage = true
        }
    }

    /**
     * Opens the profile under the FRAGMENT_PROFILE_USER tag; the callback puts the partners title
     * back when its second argument is true.
     */
    private fun onItem(member: Member) {

        (activity as MainActivity).addFragmentSafely(
            ProfileUserFragment(member) { _, added ->
                if (added) (activity as MainActivity).setWhiteTitle(getString(R.string.partners))
            },
            "FRAGMENT_PROFILE_USER",
        )

    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    /**
     * Replaces the list with a no-result view that shows the message; errorMessage does the same.
     */
    override fun showMessage(message: String) {
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).adapter =
            context?.let { NoResultAdapter(it, message, false) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).scheduleLayoutAnimation()
    }

    override fun errorMessage(message: String) {
        if (view == null) return
        requireView()
            .findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).adapter =
            context?.let { NoResultAdapter(it, message, false) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPartners).scheduleLayoutAnimation()
    }

    /**
     * An invalid session leaves through the activity's exitApp.
     */
    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }
}
