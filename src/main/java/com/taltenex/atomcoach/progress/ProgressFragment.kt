/*
 * Shows the progress screen for one member inside MainActivity, with the add menu item turned on.
 * A back press goes to MainActivity first. Only when fragmentBackPressed returns false does the
 * fragment call the callback with no member and true, then pop the back stack if it has an entry.
 */
package com.taltenex.atomcoach.progress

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

class ProgressFragment(
    val member: Member,
    val callback: (Member?, Boolean) -> Unit,
) : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)

        // Passing this as the owner ties the callback to the fragment's lifecycle, so it stops
        // catching back presses once the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            if (!(activity as MainActivity).fragmentBackPressed()) {
                callback(null, true)
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.optAdd).isVisible = true
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle(getString(R.string.progress))
    }
}
