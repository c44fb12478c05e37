package com.taltenex.atomcoach.dommy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.addCallback
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.util.BaseFragment

/**
 * Placeholder for a section that is still under construction. onClose runs when the screen closes,
 * by its close button or by back, just before it leaves the back stack.
 */
class InConstructionFragment(val onClose: () -> Unit) : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registered last, so it takes back presses before the screen underneath.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (!(activity as MainActivity).fragmentBackPressed()) {
                close()
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.optAdd)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_in_construction, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle("")
        requireView().findViewById<Button>(R.id.closeButton).setOnClickListener { close() }
    }

    private fun close() {
        onClose()
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }
}
