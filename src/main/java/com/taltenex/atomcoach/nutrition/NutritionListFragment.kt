/*
 * Shows the nutrition screen for one member inside MainActivity, which supplies the title bar and
 * a fragment back-handling hook. While the fragment is alive it claims the back press: if
 * MainActivity does not handle it, the caller's callback receives (null, true) and the back stack
 * is popped. The menu's add item opens AddPlanNutritionalFragment for the same member, and this
 * screen's title is restored when that screen reports a refresh. Several calls cast activity to
 * MainActivity, so the fragment must be hosted there.
 */
package com.taltenex.atomcoach.nutrition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import com.example.myapplication.util.addFragmentSafely
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.nutrition.addplannutritional.AddPlanNutritionalFragment
import com.taltenex.atomcoach.util.BaseFragment

class NutritionListFragment(val member: Member, val callback: (Member?, Boolean) -> Unit) : BaseFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Passing this ties the callback to the fragment's lifecycle, so it is removed when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (!(activity as MainActivity).fragmentBackPressed()) {
                callback(null, true)

                // Pops only when an entry exists.
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Makes the activity's add item visible whenever this fragment's menu is prepared.
        val item = menu.findItem(R.id.optAdd)
        item.isVisible = true

        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nutrition_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle(getString(R.string.nutrition))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Opens the child screen under the tag FRAGMENT_NEW_PERSONAL_RECORD; its callback ignores
        // the member it returns.
        if (item.itemId == R.id.optAdd) {
            (activity as MainActivity).addFragmentSafely(
                AddPlanNutritionalFragment(member) { member, refresh ->
                    if (refresh) {
                        (activity as MainActivity).setWhiteTitle(getString(R.string.nutrition))
                    }
                },
                "FRAGMENT_NEW_PERSONAL_RECORD",
            )
        }

        // The result comes from the superclass even when optAdd was handled above.
        return super.onOptionsItemSelected(item)
    }
}
