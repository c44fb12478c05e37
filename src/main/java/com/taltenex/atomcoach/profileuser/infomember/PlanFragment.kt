/*
 * Lists a member's service plans. Once the view exists, it shows a placeholder list and asks a
 * MemberDataPresenter for the member by id. The presenter then calls the View methods here, which
 * swap the RecyclerView adapter for a PlanAdapter, or for a NoResultAdapter when there are no
 * memberships or there is an error, and replay the layout animation. The constructor's callback
 * gets true when a back press leaves this screen.
 */
package com.taltenex.atomcoach.profileuser.infomember

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter

class PlanFragment(val member: Member, val callback: (Boolean) -> Unit) : BaseFragment(), MemberDataContract.View {
    lateinit var presenter: MemberDataContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The handler is tied to this fragment's lifecycle, so it is active only while the
        // fragment is started. If MainActivity does not consume the press, the callback is told
        // and the top back-stack entry, if there is one, is popped.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (!((activity as MainActivity).fragmentBackPressed())){
                callback.invoke(true)
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0){
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val menuItem = menu.findItem(R.id.optAdd)
        // Hides the add action while this fragment shapes the menu.
        menuItem.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The placeholder adapter stays until the member request answers. The presenter is created
        // here, after the view exists, so the lateinit field is set before any callback uses it.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).adapter =  context?.let { ItemDefaultAdapter(it, true) {}}
        presenter = MemberDataPresenter(this)
        presenter.onRequestMember(member.id.toString())
        (activity as MainActivity).setLightBlackTitle(getString(R.string.service_title))
    }

    override fun successResponseMember(members: MemberResponse) {
        // A response can arrive after the view is destroyed, so the result is dropped when there
        // is no view.
        if (view == null) return
        if (members.member.memberships.size > 0){
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).adapter = context?.let { PlanAdapter(it, members.member.memberships) }
        } else {
            // An empty memberships list shows the no-result row without a message.
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).adapter = context?.let { NoResultAdapter(it, null, true) }
        }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).scheduleLayoutAnimation()
    }

    override fun showMessage(message: String) {
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).adapter = context?.let { NoResultAdapter(it, message, true) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).scheduleLayoutAnimation()
    }

    override fun errorMessage(message: String) {
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).adapter = context?.let { NoResultAdapter(it, message, true) }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewPlan).scheduleLayoutAnimation()
    }

    /**
     * An invalid or not-found session closes the app through MainActivity.
     */
    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }
}
