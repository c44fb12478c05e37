/*
 * Loads birthdays for the current user's branch and shows them in an animated list. When the view
 * is created, it builds a BirthdayPresenter, asks it for today's birthdays and puts a placeholder
 * adapter in the list. The presenter later calls successResponseBirthday or errorMessage, which
 * replace that adapter with a BirthdayAdapter or a NoResultAdapter. Each of these callbacks first
 * checks that the view still exists, because the reply can arrive after the view is gone.
 */
package com.taltenex.atomcoach.birthday

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import com.example.myapplication.util.simpleDateTimeServerYYYYMMDD
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.bithday.BirthdayResponse
import com.taltenex.atomcoach.model.coach.Session
import com.taltenex.atomcoach.staticdata.currentDateYYYYMMDD
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter
import com.taltenex.atomcoach.util.Settings

class BirthdayFragment : BaseFragment(), BirthdayContract.View {

    private var adapter: BirthdayAdapter? = null
    lateinit var presenter: BirthdayContract.Presenter
    /**
     * Read once when the fragment is constructed, so this instance does not see later changes to
     * Settings.currentUser.
     */
    var user: Session? = Settings.currentUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.optAdd)
        menuItem.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle(getString(R.string.birthday))

        presenter = BirthdayPresenter(this)
        val dateYYYYMMDD = currentDateYYYYMMDD().simpleDateTimeServerYYYYMMDD()
        // Today's date, formatted by simpleDateTimeServerYYYYMMDD, is sent as month, dateStart and
        // dateEnd alike. A signed-in user with a branch is required here, because a null user or
        // branch throws at the !!.
        presenter.onRequestBirthday(user!!.branch!!.id, dateYYYYMMDD,dateYYYYMMDD, dateYYYYMMDD)
        // This placeholder stays in the list until a reply arrives. Retrofit's enqueue delivers
        // its callbacks later, so the placeholder is set before any result replaces it.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).adapter = context?.let { ItemDefaultAdapter(context = it, isBlack = false){} }
    }


    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    override fun successResponseBirthday(birthdayResponse: BirthdayResponse) {
        if (view == null) return
        // An empty list gets a NoResultAdapter with a fixed string resource and replays the layout
        // animation, instead of showing an empty BirthdayAdapter.
        if (birthdayResponse.birthDaysOfMonth.isEmpty()) {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).adapter = context?.let { NoResultAdapter(context = it,
                message = getString(R.string.no_classes_to_day), isBlack = false) }
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).scheduleLayoutAnimation()
            return
        }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).adapter = null
        // context is null once the fragment is detached. In that case adapter stays null and the
        // list is left empty.
        adapter = context?.let { BirthdayAdapter(context = it, data = birthdayResponse.birthDaysOfMonth, callback = {

        }) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).adapter = adapter
    }

    /**
     * Works the same as errorMessage: the text replaces the list as a single no-result row, and
     * the layout animation is replayed.
     */
    override fun showMessage(message: String) {
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).adapter = context?.let { NoResultAdapter(context = it, message = message, isBlack = false) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).scheduleLayoutAnimation()
    }

    override fun errorMessage(message: String) {
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).adapter = context?.let { NoResultAdapter(context = it, message = message, isBlack = false) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewBirthday).scheduleLayoutAnimation()
    }

    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }

}
