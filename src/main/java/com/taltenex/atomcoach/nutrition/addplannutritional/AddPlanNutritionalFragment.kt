/*
 * Shows the nutrition plan screen for one member. It enables the options menu, registers a back
 * handler, inflates a fixed layout and sets the activity title. On back, MainActivity's
 * fragmentBackPressed gets the first chance to handle the press. Only if it returns false does the
 * screen report (null, true) through the callback and pop the back stack.
 */
package com.taltenex.atomcoach.nutrition.addplannutritional

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.util.BaseFragment

class AddPlanNutritionalFragment(val member:Member, val callback:(Member?, Boolean) -> Unit): BaseFragment(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Passing this as the lifecycle owner ties the handler to the fragment, so it stops
        // intercepting back presses once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            (activity as MainActivity).run {
                if (!fragmentBackPressed()) {
                    callback.invoke(null, true)
                    // The count check means popBackStack is called only when there is at least one
                    // entry to pop.
                    if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                        requireActivity().supportFragmentManager.popBackStack()
                    }
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The add action stays hidden for as long as this screen prepares the menu.
        menu.findItem(R.id.optAdd).isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_add_plan_nutritional, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle(getString(R.string.nutrition_plan))

    }

}
