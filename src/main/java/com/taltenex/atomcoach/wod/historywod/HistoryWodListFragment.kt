package com.taltenex.atomcoach.wod.historywod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import androidx.activity.addCallback
import com.example.myapplication.util.addFragmentSafely
import com.example.myapplication.util.hideKeyboard
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter
import com.taltenex.atomcoach.wod.historydetails.HistoryDetailsFragment

/**
 * Shows one member's past workouts in a list that can be searched. The presenter loads the
 * workouts and reports back through the contract's view methods. The caller's callback receives
 * (null, true) when the user backs out of this screen.
 */
class HistoryWodListFragment(
    val member: Member,
    val callback: (Member?, Boolean) -> Unit
) : BaseFragment(), HistoryWodContract.View {

    private var adapter: PersonalWodsAdapter? = null
    lateinit var presenter: HistoryWodContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The callback is tied to this fragment's lifecycle, so it stops intercepting back presses
        // once the fragment is destroyed. When fragmentBackPressed returns false, the parent is
        // notified and the top back-stack entry is popped, but only if the stack has an entry.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if(!(activity as MainActivity).fragmentBackPressed()) {
                callback(null, true)
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the activity's add action while this screen is shown.
        menu.findItem(R.id.optAdd).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history_wod_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Puts a placeholder adapter in the list until the presenter answers; its item click does
        // nothing.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory).adapter =
            context?.let {
                ItemDefaultAdapter(
                    it,
                    isBlack = false
                ) {}
            }
        // The presenter is created before the request below so it exists to handle it, and it
        // receives this view so it can deliver results back.
        presenter = HistoryWodPresenter(this)
        presenter.onRequestHistoryWods("${member.id}")
        setSearchEvent()
    }

    private fun setSearchEvent() {
        //Filter
        requireView().findViewById<EditText>(R.id.editTextSearch).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                this.hideKeyboard()
                // adapter stays null until a non-empty result arrives, so a search before then
                // does nothing. Any exception thrown while filtering is swallowed.
                try {
                    adapter?.filter?.filter(requireView().findViewById<EditText>(R.id.editTextSearch).text.toString())
                } catch (_: Exception) {
                }
                requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
                return@setOnEditorActionListener true
            }
            false
        }

        //Cancel
        requireView().findViewById<ImageView>(R.id.imageViewCancel).setOnClickListener {
            // Clearing the text and filtering with an empty string is meant to bring back the
            // unfiltered list.
            requireView().findViewById<EditText>(R.id.editTextSearch).setText(null)
            this.hideKeyboard()
            try {
                adapter?.filter?.filter("")
            } catch (_: Exception) {
            }
            requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
        }
    }

    override fun onResume() {
        // The title is set on every resume, so it is restored when the user returns from another
        // screen.
        super.onResume()
        (activity as MainActivity).setWhiteTitle(getString(R.string.wod_history))
    }

    override fun successResponseHistoryWods(personalWodResponse: PersonalWodResponse) {
        // A result can arrive after the view is destroyed; returning early keeps requireView from
        // throwing.
        if (view == null) return
        // personalWods is asserted non-null, so a response without a list throws here.
        if (personalWodResponse.personalWods!!.isNotEmpty()) {
            adapter = context?.let {
                // Tapping a workout opens its details on top of this list. When the details screen
                // calls back, the history title is set again.
                PersonalWodsAdapter(
                    it,
                    personalWodResponse.personalWods
                ) { personalWod ->
                    (activity as MainActivity).addFragmentSafely(
                        HistoryDetailsFragment(personalWod) { result, state ->
                            (activity as MainActivity).setWhiteTitle(getString(R.string.wod_history))
                        },
                        "FRAGMENT_HISTORY_DETAILS"
                    )

                }
            }
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory).adapter =
                adapter
        } else {
            // An empty result shows NoResultAdapter with no message. adapter keeps its previous
            // value, which is null on the first load, so search then has nothing to filter.
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory).adapter =
                context?.let {
                    NoResultAdapter(
                        it,
                        null,
                        false
                    )
                }
        }
        // Replays the list's entry animation for whichever adapter was just set.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory)
            .scheduleLayoutAnimation()
    }

    /**
     * Shows the message in place of the list; errorMessage below renders the same way.
     */
    override fun showMessage(message: String) {
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory).adapter =
            context?.let { NoResultAdapter(it, message, false) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory)
            .scheduleLayoutAnimation()
    }

    override fun errorMessage(message: String) {
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory).adapter =
            context?.let { NoResultAdapter(it, message, false) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewHistory)
            .scheduleLayoutAnimation()
    }

    /**
     * Both progress hooks are empty, so nothing visible changes while loading.
     */
    override fun showProgress() {


    }

    override fun hideProgress() {

    }

    /**
     * An invalid session leaves the app through MainActivity's exitApp.
     */
    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }
}
