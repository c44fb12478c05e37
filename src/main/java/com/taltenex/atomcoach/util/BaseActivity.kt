/*
 * Base activity that inflates the layout a subclass names, creates one loading dialog, and offers
 * helpers that read and write views by id. showLoadDialog and dismissLoadDialog force-unwrap the
 * dialog, so they must be called only after onCreate has built it.
 */
package com.taltenex.atomcoach.util

import android.app.AlertDialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.taltenex.atomcoach.R

import dmax.dialog.SpotsDialog

abstract class BaseActivity : AppCompatActivity() {

    private var dialog: AlertDialog? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(getLayoutResourceId())

        dialog = SpotsDialog.Builder().setContext(this).build()
    }

    protected abstract fun getLayoutResourceId(): Int

    fun showToast(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun showLoadDialog() {
        dialog!!.show()
    }

    fun dismissLoadDialog() {
        dialog!!.dismiss()
    }

    /**
     * Throws NullPointerException if the current layout has no view with this id.
     */
    fun extractTextFrom(inputId: Int): String = findViewById<EditText>(inputId).text.toString()

    fun setText(labelId: Int, text: String?) {
        val view = findViewById<TextView>(labelId)
        view.text = text
    }

    fun setError(labelId: Int, text: String?) {
        val editText = findViewById<EditText>(labelId)
        editText.error = text
    }

    /**
     * Writes to appbarTitle, so the subclass layout must contain a TextView with that id.
     */
    fun changeTitleWindow(title: String?) {
        setText(R.id.appbarTitle, title)
    }

    /**
     * Like changeTitleWindow, this needs appbarTitle in the layout or it throws.
     */
    fun changeTitleWindowColor(color: Int) {
        val view = findViewById<TextView>(R.id.appbarTitle)
        view.setTextColor(color)
    }

    fun logout() {
    }

    fun removeToken() {
    }
}
