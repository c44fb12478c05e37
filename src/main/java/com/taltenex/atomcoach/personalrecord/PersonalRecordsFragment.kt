/*
 * Shows one member's workout sessions in an animated list and lets the user add a new personal
 * record. When the view is created, the fragment builds a presenter, asks it for the member's
 * sessions and shows an ItemDefaultAdapter. That adapter stays until the presenter answers through
 * successResponseWorkoutsSessionsResponse, showMessage or errorMessage, which swap in
 * PersonalRecordAdapter or NoResultAdapter and replay the layout animation. The add menu item
 * opens NewPersonalRecordFragment and repeats the request when a new record is reported. Back
 * presses notify the caller through callback and pop the back stack unless MainActivity handles
 * them first.
 */
package com.taltenex.atomcoach.personalrecord

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import com.example.myapplication.util.addFragmentSafely
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.personalrecord.WorkoutsSessionsResponse
import com.taltenex.atomcoach.personalrecord.newrecord.NewPersonalRecordFragment
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter

class PersonalRecordsFragment(
    val member: Member,
    val callback: (Member?, Boolean) -> Unit
) : BaseFragment(), PersonalRecordsContract.View {

    /**
     * Set in onViewCreated, so each created view gets a fresh presenter; using it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: PersonalRecordsContract.Presenter
    private var adapter: PersonalRecordAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Registered with this fragment as lifecycle owner, so the callback is dropped when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // MainActivity gets the first chance; only when it returns false is the caller told
            // (null, true) and the top back-stack entry popped, if there is one.
            if (!(activity as MainActivity).fragmentBackPressed()) {
                callback(null, true)
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Makes the add item visible on this screen; selecting it is handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.optAdd).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal_records, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle(getString(R.string.personal_record))
        presenter = PersonalRecordPresenter(this)

        presenter.onRequestWorkoutsSessionsResponse(member.id.toString())

        // Placeholder adapter with a no-op click handler, kept until a presenter response replaces
        // it; with a null context the list gets no adapter.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord).adapter =
            context?.let {
                ItemDefaultAdapter(it, false) {

                }
            }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens NewPersonalRecordFragment under a fixed tag; when its callback passes new as
            // true, a snackbar confirms, the sessions are fetched again and the list goes back to
            // the placeholder until they arrive, and the title is restored either way.
            R.id.optAdd -> {
                (activity as MainActivity).addFragmentSafely(
                    NewPersonalRecordFragment(member) { _, new ->
                        if (new) {
                            showOkSnackBar(
                                requireView().findViewById(R.id.main),
                                getString(R.string.new_personal_record_add)
                            )
                            presenter.onRequestWorkoutsSessionsResponse(member.id.toString())
                            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord).adapter =
                                context?.let {
                                    ItemDefaultAdapter(it, false) {

                                    }
                                }
                        }
                        (activity as MainActivity).setWhiteTitle(getString(R.string.personal_record))
                    }, "FRAGMENT_NEW_PERSONAL_RECORD")
            }
        }

        // The result of super is returned even after optAdd was handled.
        return super.onOptionsItemSelected(item)
    }

    override fun successResponseWorkoutsSessionsResponse(workoutsSessionsResponse: WorkoutsSessionsResponse) {
        // The response can arrive after the view is destroyed; returning here keeps requireView
        // from throwing IllegalStateException.
        if (view == null) return
        // workoutsSessions must not be null; a non-empty list fills a PersonalRecordAdapter, and
        // an empty one shows NoResultAdapter with empty text.
        if (workoutsSessionsResponse.workoutsSessions!!.isNotEmpty()) {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord).adapter =
                context?.let {
                    PersonalRecordAdapter(
                        it,
                        workoutsSessionsResponse.workoutsSessions!!
                    ) {

                    }
                }
            // Replays the layout animation so the rows of the newly set adapter animate in.
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord)
                .scheduleLayoutAnimation()
        } else {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord).adapter =
                context?.let {
                    NoResultAdapter(it, "", false)
                }
            val animatedRecyclerview =
                requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord)

            animatedRecyclerview.scheduleLayoutAnimation()

        }

    }

    override fun showMessage(message: String) {
        // Same guard as the success path; showMessage and errorMessage both show an error snackbar
        // and an empty-result list with null text.
        if (view == null) return
        showErrorSnackBar(requireView().findViewById(R.id.main), message)
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord).adapter =
            context?.let {
                NoResultAdapter(
                    it,
                    null,
                    false
                )
            }
        val animatedRecyclerview =
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord)

        animatedRecyclerview.scheduleLayoutAnimation()

    }

    override fun errorMessage(message: String) {
        if (view == null) return
        showErrorSnackBar(requireView().findViewById(R.id.main), message)
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord).adapter =
            context?.let {
                NoResultAdapter(
                    it,
                    null,
                    false
                )
            }
        val animatedRecyclerview =
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPersonalRecord)

        animatedRecyclerview.scheduleLayoutAnimation()
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
    }

    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }

}
