/*
 * Shows a menu screen of five tappable rows and passes the view id of the tapped row to the
 * listener given to the constructor, so the caller decides what each row opens. It opts into the
 * options menu in onCreate so that onPrepareOptionsMenu is called, and there it hides the add item
 * while this screen is shown.
 */
package com.taltenex.atomcoach.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.util.BaseFragment

class MenuFragment(val listener: (Int) -> Unit) : BaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Each row passes the id it is bound to, so the listener can branch on the R.id values of
        // these five rows.
        requireView().findViewById<LinearLayout>(R.id.buttonPartners).setOnClickListener { listener(R.id.buttonPartners) }
        requireView().findViewById<LinearLayout>(R.id.buttonWods).setOnClickListener { listener(R.id.buttonWods) }
        requireView().findViewById<LinearLayout>(R.id.buttonAssistants).setOnClickListener { listener(R.id.buttonAssistants) }
        requireView().findViewById<LinearLayout>(R.id.buttonProfile).setOnClickListener { listener(R.id.buttonProfile) }
        requireView().findViewById<LinearLayout>(R.id.buttonBirthday).setOnClickListener { listener(R.id.buttonBirthday) }

        (activity as MainActivity).setBlackTitle("",true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The host's menu must contain optAdd for this lookup to find an item to hide.
        val itemAdd = menu.findItem(R.id.optAdd)
        itemAdd.isVisible = false

        super.onPrepareOptionsMenu(menu)
    }


}
