/*
 * Shows a member's profile screen: a status badge, the avatar, name, branch, a line of birth date,
 * weight and height, and a list of four options. onCreate sets up back handling and the options
 * menu. onViewCreated starts the avatar's background animation, then builds the option list, then
 * fills in the member data. setAnimation must run first because setData and imageCallback stop the
 * drawable it stores. Each button and option opens another fragment through addFragmentSafely on
 * MainActivity, with a callback that puts the profile title back when that fragment reports.
 */
package com.taltenex.atomcoach.profileuser

import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.myapplication.util.addFragmentSafely
import com.example.myapplication.util.birthDateSmall
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.dommy.InConstructionFragment
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.OptionProfile
import com.taltenex.atomcoach.model.user.Member
import com.taltenex.atomcoach.personalrecord.PersonalRecordsFragment
import com.taltenex.atomcoach.profileuser.infomember.PlanFragment
import com.taltenex.atomcoach.routines.routineadd.RoutineAddFragment
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.wod.historywod.HistoryWodListFragment
import com.taltenex.atomcoach.wod.newwod.WodFragment
import de.hdodenhof.circleimageview.CircleImageView

/**
 * callback is invoked as (null, true) when the user presses back here and MainActivity does not
 * consume the press.
 */
class ProfileUserFragment(
    val member: Member,
    val callback: (member: Member?, added: Boolean) -> Unit,
    ) : BaseFragment() {

    /**
     * Holds the avatar's animated background, so setData and imageCallback can stop it once
     * loading ends.
     */
    private var animationDrawable: AnimationDrawable? = null
    /**
     * Backing list for the option adapter, refilled by createOption.
     */
    private var option: ArrayList<OptionProfile> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)

        // The callback is bound to this fragment's lifecycle, so it only handles back while the
        // fragment is started. MainActivity.fragmentBackPressed gets the press first. Only when
        // that returns false does this screen notify its caller and leave.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            if (!(activity as MainActivity).fragmentBackPressed()) {
                callback(null, true)

                // Pops only when the back stack has at least one entry.
                if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the add action while the profile is shown. The item comes from a menu inflated
        // outside this fragment.
        val item = menu.findItem(R.id.optAdd)
        item.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_profile_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).setWhiteTitle(getString(R.string.profile))
        // The cast in setAnimation requires the avatar view's background to be an
        // AnimationDrawable when this runs.
        setAnimation(requireView().findViewById(R.id.imageViewAvatar))
        createOption()
        setData()
    }

    // Logic
    private fun setData(){
        // Any state other than exactly "active", including null, shows the expired label and
        // border.
        if (member.state != "active") {
            requireView().findViewById<Button>(R.id.buttonStatus).apply {
                text = requireContext().getString(R.string.expired)
                background = requireContext().getDrawable(R.drawable.border_expired)
            }
        } else{
            requireView().findViewById<Button>(R.id.buttonStatus).apply {
                text = requireContext().getString(R.string.active)
                background = requireContext().getDrawable(R.drawable.border_active)
            }
        }

        // Rejects null, empty and the literal text "null" before putting the file name into the
        // image URL.
        if (!member.avatarFileName.isNullOrEmpty() && member.avatarFileName != "null") {
            // Picasso loads asynchronously and reports to imageCallback, which ends the loading
            // animation.
            Picasso.get()
                .load(Uri.parse("https://images.example/members/" + member.avatarFileName))
                .into(
                    requireView().findViewById(R.id.imageViewAvatar),
                    imageCallback
                )
        } else {
            // With no avatar, the gray drawable replaces the animated background and the running
            // animation is stopped.
            requireView().findViewById<CircleImageView>(R.id.imageViewAvatar).apply {
                background = requireContext().getDrawable(R.drawable.drawable_gray)
                animationDrawable!!.stop()
            }
        }

        requireView().findViewById<TextView>(R.id.textViewName).apply {
            text = member.name
        }
        requireView().findViewById<TextView>(R.id.textViewBranch).apply {
            text = member.branch!!.name
        }

        // Example: birth date formatted as B, weight 70 and height 1.75 give "B\n70 kg. 1.75 m.".
        // Without a birth date the text starts with the newline.
        var dataUser: String = if (member.birthDate != null) {
            member.birthDate!!.birthDateSmall()
        } else {
            ""
        }

       dataUser = if (member.weight != null) {
           "$dataUser\n${member.weight} kg. "
        } else {
            dataUser
        }

        dataUser = if (member.height != null) {
            "$dataUser${member.height} m."
        } else {
            dataUser
        }

        requireView().findViewById<TextView>(R.id.textViewUserData).text = dataUser

        // A branch of type "gym" keeps only the routine button. Any other type keeps only the WOD
        // button.
        if (member.branch!!.type == "gym") {
            requireView().findViewById<Button>(R.id.buttonAddWod).visibility =
                View.GONE
        } else {
            requireView().findViewById<Button>(R.id.buttonAddRoutine).visibility =
                View.GONE
        }

        requireView().findViewById<Button>(R.id.buttonStatus).setOnClickListener {
            showMembership()
        }

        requireView().findViewById<Button>(R.id.buttonAddWod).setOnClickListener {
            addWod()
        }
        requireView().findViewById<Button>(R.id.buttonAddRoutine).setOnClickListener {
            addRoutine()
        }

    }

    /**
     * Opens RoutineAddFragment under its tag. A true result shows a snackbar on mainProfile. The
     * title is restored in both cases.
     */
    private fun addRoutine() {
        (activity as MainActivity).addFragmentSafely(
            RoutineAddFragment(
                member,
            ) { added ->
                if (added) {
                    showOkSnackBar(
                        requireView().findViewById<ConstraintLayout>(R.id.mainProfile),
                        getString(R.string.new_routine_add)
                    )
                }
                (activity as MainActivity).setWhiteTitle(getString(R.string.profile))
            },
            "FRAGMENT_ADD_RESULT"
        )
    }

    /**
     * Same as addRoutine, but the title is restored before the snackbar, and a different tag and
     * message are used.
     */
    private fun addWod() {
        (activity as MainActivity).addFragmentSafely(
            WodFragment(
                member,
            ) { added ->
                (activity as MainActivity).setWhiteTitle(getString(R.string.profile))

                if (added) {
                    showOkSnackBar(
                        requireView().findViewById<ConstraintLayout>(R.id.mainProfile),
                        getString(R.string.new_wood_add)
                    )
                }
            },
            "FRAGMENT_ADD_WOD"
        )
    }

    /**
     * Opens the plan screen for the member. Its callback only restores the profile title.
     */
    private fun showMembership() {
        (activity as MainActivity).addFragmentSafely(
            PlanFragment(
                member
            ) {
                (activity as MainActivity).setWhiteTitle(getString(R.string.profile))
            },
            "FRAGMENT_PROFILE_PLAN"
        )
    }

    private fun setAnimation(item: View) {
        // The cast fails if the view's background is not an AnimationDrawable. Frames cross-fade
        // in and out over 500 ms each.
        animationDrawable = item.background as AnimationDrawable
        animationDrawable!!.setEnterFadeDuration(500)
        animationDrawable!!.setExitFadeDuration(500)
        animationDrawable!!.start()
    }

    /**
     * Used by the progress and nutrition options. The callback restores the profile title.
     */
    fun inConstruction() {
        (activity as MainActivity).addFragmentSafely(
            InConstructionFragment {
                (activity as MainActivity).setWhiteTitle(getString(R.string.profile))
            },
            "FRAGMENT_IN_CONSTRUCTION"
        )
    }

    private fun createOption() {
        val rvOption = requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewOption)

        // If the list already has an adapter, it is left as it is and the options are not rebuilt.
        if (rvOption.adapter != null) {
            return
        }
        // A view made again on coming back lists the four options once, not once more.
        option.clear()
        val opt1 = OptionProfile()
            .apply {
                image = R.drawable.wod_history
                title = getString(R.string.wod_history)
                subTitle = getString(R.string.wod_history_subtitle)
            }
        option.add(opt1)
        val opt2 = OptionProfile()
            .apply {
                image = R.drawable.personal_record
                title = getString(R.string.personal_record)
                subTitle = getString(R.string.personal_record_subtitle)
            }
        option.add(opt2)
        val opt3 = OptionProfile()
            .apply {
                image = R.drawable.progress
                title = getString(R.string.progress)
                subTitle = getString(R.string.progress_subtitle)
            }
        option.add(opt3)
        val opt4 = OptionProfile()
            .apply {
                image = R.drawable.nutrition
                title = getString(R.string.nutrition)
                subTitle = getString(R.string.nutrition_subtitle)
            }
        option.add(opt4)

        // When the fragment has no context, the adapter is set to null and no options are shown.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewOption).adapter =
            context?.let {
                ProfileOptionAdapter(
                    it,
                    option,
                ) { actualOption ->

                    when (actualOption.title) {
                        // Taps are matched by title against the same string resources used to
                        // build the options, so a changed title or string needs both places
                        // changed. HistoryWodListFragment and PersonalRecordsFragment restore the
                        // title only when their callback reports added. Unmatched titles do
                        // nothing.
                        getString(R.string.wod_history) -> {
                            (activity as MainActivity).addFragmentSafely(
                                HistoryWodListFragment(
                                    member,
                                ) { _, added ->
                                    if (added) {
                                        (activity as MainActivity).setWhiteTitle(
                                            getString(R.string.profile)
                                        )
                                    }
                                },
                                "FRAGMENT_HISTORY_LIST"
                            )
                        }
                        getString(R.string.personal_record) -> {
                            (activity as MainActivity).addFragmentSafely(
                                PersonalRecordsFragment(
                                    member,
                                ) { _, added ->
                                    if (added) {
                                        (activity as MainActivity).setWhiteTitle(
                                            getString(R.string.profile)
                                        )
                                    }
                                },
                                "FRAGMENT_PERSONAL_RECORDS_LIST"
                            )
                        }
                        // Progress and nutrition lead to the same screen.
                        getString(R.string.progress) -> {
                            inConstruction()
                        }
                        getString(R.string.nutrition) -> {
                            inConstruction()
                        }
                        else ->{
                        }
                    }
                }
            }
    }

    /**
     * Both methods return early when the view is gone, because the load can finish after the view
     * is destroyed, and requireView would then throw.
     */
    private val imageCallback = object : Callback {
        override fun onSuccess() {
            if (view == null) return
            requireView().findViewById<CircleImageView>(R.id.imageViewAvatar).apply {
                // Removing the background takes the animated frames out from behind the loaded
                // image.
                background = null
                animationDrawable!!.stop()
            }

        }

        override fun onError(e: Exception) {
            if (view == null) return
            requireView().findViewById<CircleImageView>(R.id.imageViewAvatar).apply {
                background = null
                // A failed load ends with the same gray background as a member with no avatar.
                background = requireContext().getDrawable(R.drawable.drawable_gray)
                animationDrawable!!.stop()
            }
        }
    }

}
