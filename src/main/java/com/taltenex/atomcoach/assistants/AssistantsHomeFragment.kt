/*
 * Shows today's classes for the signed-in user's branch and lets the user search them and open one
 * to reserve a place. On view creation it sets a default list, builds a ClassesPresenter and asks
 * for classes from today to today. The presenter answers through successResponseClasses,
 * errorMessage or showMessage, and each swaps the RecyclerView's adapter. The search box and the
 * cancel icon filter only the ClassesAdapter made from the last successful non-empty answer. After
 * a reservation succeeds, the same request runs again to refresh the list.
 */
package com.taltenex.atomcoach.assistants

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.myapplication.util.addFragmentSafely
import com.example.myapplication.util.hideKeyboard
import com.mlsdev.animatedrv.AnimatedRecyclerView
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.assistants.assistantlist.AssistantListFragment
import com.taltenex.atomcoach.home.MainActivity
import com.taltenex.atomcoach.model.classes.ClassesResponse
import com.taltenex.atomcoach.model.coach.Session
import com.taltenex.atomcoach.staticdata.currentDateYYYYMMDD
import com.taltenex.atomcoach.util.BaseFragment
import com.taltenex.atomcoach.util.ItemDefaultAdapter
import com.taltenex.atomcoach.util.NoResultAdapter
import com.taltenex.atomcoach.util.Settings

class AssistantsHomeFragment : BaseFragment(), ClassesContract.View {

    lateinit var presenter: ClassesContract.Presenter
    private var adapter: ClassesAdapter? = null
    /**
     * Read once when the fragment is created; the request paths dereference user and its branch
     * with !!, so a missing user or branch throws there.
     */
    var user: Session? = Settings.currentUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Hides the shared add action while this screen is showing.
        val item = menu.findItem(R.id.optAdd)
        item.isVisible = false;
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_assistants_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setWhiteTitle(getString(R.string.classes))
        // The same date is passed as start and end, so only today's classes are asked for.
        presenter = ClassesPresenter(this)
        presenter.onRequestClasses(
            user!!.branch!!.id, currentDateYYYYMMDD(), currentDateYYYYMMDD()
        )

        setSearchEvent()

        // ItemDefaultAdapter holds the list until one of the response callbacks replaces it.
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant).adapter =
            context?.let {
                ItemDefaultAdapter(it, false) {}
            }
    }

    override fun successResponseClasses(classesResponse: ClassesResponse) {
        // The screen may have been left before the answer came.
        if (view == null) return

        // With no classes, a message row replaces the list. adapter keeps whatever it held before,
        // so search may still filter an older list that is no longer shown.
        if (classesResponse.classes.isEmpty()) {
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant).adapter =
                context?.let {
                    NoResultAdapter(it, getString(R.string.no_classes_to_day), false)
                }
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant)
                .scheduleLayoutAnimation()
        } else {
            // The adapter is cleared before the new one is built, so nothing old stays attached if
            // context is null and adapter becomes null.
            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant).adapter =
                null
            adapter = context?.let {
                // Tapping a class opens AssistantListFragment. Its callback restores the title,
                // and when success is true it reloads today's classes and shows a confirmation
                // snackbar.
                ClassesAdapter(it, classesResponse.classes) { classe ->
                    (activity as MainActivity).addFragmentSafely(
                        AssistantListFragment(classe) { _, success ->
                            (activity as MainActivity).setWhiteTitle(getString(R.string.classes))
                            if (success) {
                                presenter.onRequestClasses(
                                    user!!.branch!!.id,
                                    currentDateYYYYMMDD(),
                                    currentDateYYYYMMDD()
                                )
                                showOkSnackBar(
                                    requireView().findViewById<ConstraintLayout>(R.id.main),
                                    getString(R.string.success_reservation)
                                )
                            }

                        }, "FRAGMENT_ASSISTANT_LIST",
                    )
                }
            }

            requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant).adapter =
                adapter

        }
    }

    /**
     * Both search paths call adapter!!, which throws before any class list has loaded. The catch
     * swallows that, so the tap or search key does nothing.
     */
    private fun setSearchEvent() {

        requireView().findViewById<EditText>(R.id.editTextSearch).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                // Only the search key is handled. Returning true consumes it, and returning false
                // lets other editor actions keep their default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(this@AssistantsHomeFragment)
                    try {
                        // The query is the box's full current text, for example "yoga". The
                        // adapter's Filter applies it to its own class list.
                        adapter!!.filter.filter(requireView().findViewById<EditText>(R.id.editTextSearch).getText().toString())
                    } catch (_: Exception) {
                    }
                    requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
                    return true
                }
                return false
            }
        })


        requireView().findViewById<ImageView>(R.id.imageViewCancel).setOnClickListener {
            // Empties the box first, then filters with "" so the adapter goes back to its full
            // list.
            requireView().findViewById<EditText>(R.id.editTextSearch).setText(null)
            hideKeyboard(this@AssistantsHomeFragment)
            try {
                adapter!!.filter.filter("")
            } catch (_: Exception) {
            }
            requireView().findViewById<EditText>(R.id.editTextSearch).clearFocus()
        }

    }


    override fun showProgress() {

    }

    override fun hideProgress() {
    }

    /**
     * Shows the message in place of the list. Unlike errorMessage it does not check view first, so
     * it must only be called while the view exists.
     */
    override fun showMessage(message: String) {
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant).adapter =
            context?.let {
                NoResultAdapter(it, message, false)
            }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant)
            .scheduleLayoutAnimation()
    }

    override fun errorMessage(message: String) {
        // The screen may have been left before the answer came.
        if (view == null) return
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant).adapter =
            context?.let {
                NoResultAdapter(it, message, false)
            }
        requireView().findViewById<AnimatedRecyclerView>(R.id.recyclerViewAssistant)
            .scheduleLayoutAnimation()
    }

    /**
     * A rejected session leaves the app through MainActivity.exitApp.
     */
    override fun showInvalidSession() {
        (activity as MainActivity).exitApp()
    }

}
