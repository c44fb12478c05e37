/*
 * Base fragment with helpers for snackbars in the bundled Roboto font, a loading dialog, and text
 * access to views under a stored root. initComponents must be called with the inflated root before
 * extractTextFrom, setText or setError, because they force-unwrap it. Each show call builds a new
 * loading dialog and keeps it in dialog, so dismissLoadDialog closes the most recent one.
 */
package com.taltenex.atomcoach.util

import android.app.AlertDialog
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.home.MainActivity

import dmax.dialog.SpotsDialog

open class BaseFragment : Fragment() {

    private var root: View? = null
    /**
     * Replaced on every show call. dismissLoadDialog throws if no dialog has been shown yet.
     */
    var dialog: AlertDialog? = null

    fun initComponents(root: View?) {
        this.root = root
    }

    fun showToast(message: String?) {
        // Only a NullPointerException is swallowed, such as when activity is null after detaching,
        // so the toast is skipped quietly.
        try {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        } catch (exc: NullPointerException) {
        }
    }

    /**
     * Builds a short grey snackbar with black text but does not show it; the caller must call
     * show().
     */
    fun getSnackbar(showView: View, text: String): Snackbar {
        // Create the Snackbar
        val snackbar = Snackbar.make(
            showView,
            text, Snackbar.LENGTH_SHORT
        )

        // Get the Snackbar's layout view
        val snackbarView = snackbar.view

        // Change snackbar text color
        val tv = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        // The font is read from the app-wide AtomCoach.context assets on every call rather than
        // from the fragment.
        tv.typeface = Typeface.createFromAsset(AtomCoach.context.assets, "font/roboto.ttf")
        snackbar.setBackgroundTint(requireContext().getColor(R.color.colorGrayDefaultItem))
        tv.setTextColor(requireContext().getColor(R.color.black))
        // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        val pixelSize = resources.getDimension(R.dimen._11sdp)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize)

        // Return the Snackbar
        return snackbar
    }

    fun showErrorSnackBar(showView: View, text: String) {
        okSnackBar(showView, text, true)
    }

    fun showOkSnackBar(showView: View, text: String) {
        okSnackBar(showView, text, false)
    }

    /**
     * Shared by the error and ok variants. It shows a long snackbar whose Ok action has an empty
     * handler, so tapping Ok just dismisses it.
     */
    fun okSnackBar(showView: View, text: String, isError: Boolean) {
        // Create the Snackbar
        val snackbar = Snackbar.make(
            showView,
            text, Snackbar.LENGTH_LONG
        )
        snackbar.setAction("Ok") {}

        // Get the Snackbar's layout view
        val snackbarView = snackbar.view

        // Change snackbar text color
        val tv = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        tv.typeface = Typeface.createFromAsset(AtomCoach.context.assets, "font/roboto.ttf")
        tv.setTextColor(requireContext().getColor(R.color.white))
        val pixelSize = resources.getDimension(R.dimen._11sdp)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize)

        val tvAction = snackbarView.findViewById<TextView>(R.id.snackbar_action)
        tvAction.typeface = Typeface.createFromAsset(AtomCoach.context.assets, "font/roboto.ttf")
        tvAction.setTextColor(requireContext().getColor(R.color.white))
        tvAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixelSize)

        // isError chooses only the background tint; the text and action stay white in both cases.
        if (isError) {
            snackbar.setBackgroundTint(requireContext().getColor(R.color.errorColorBackground))
        } else {
            snackbar.setBackgroundTint(requireContext().getColor(R.color.okColorBackground))
        }

        snackbar.show()
    }

    fun showLoadDialog() {
        dialog = SpotsDialog.Builder().setContext(activity).build()
        dialog!!.show()
    }

    fun showLoadDialogWithMessage(message: String?) {
        dialog =
            SpotsDialog.Builder().setContext(activity).setMessage(message).build()
        dialog!!.show()
    }

    fun dismissLoadDialog() {
        dialog!!.dismiss()
    }

    /**
     * Searches only under the root given to initComponents, so ids outside that view are not
     * found.
     */
    fun extractTextFrom(inputId: Int): String = root!!.findViewById<EditText>(inputId).text.toString()

    fun setText(labelId: Int, text: String?) {
        val view = root!!.findViewById<TextView>(labelId)
        view.text = text
    }

    fun setError(labelId: Int, text: String?) {
        val editText = root!!.findViewById<EditText>(labelId)
        editText.error = text
    }

    /**
     * Casts the host to MainActivity, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    fun setTitle(title: String?) {
        (activity as MainActivity).changeTitleWindow(title)
    }

    fun logout() {
    }
}
