/*
 * Dialog base that uses the DialogFull style and sets fragment_reset_password as its content in
 * onCreate. It offers the same toast and text helpers as BaseActivity, and they resolve ids inside
 * the dialog's own view tree.
 */
package com.taltenex.atomcoach.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.taltenex.atomcoach.R

/**
 * A null context throws at once because of the non-null assertion passed to the superclass.
 */
abstract class BaseDialogFull(context: Context?) :
    Dialog(context!!, R.style.DialogFull) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fragment_reset_password)
    }

    fun showToast(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Works only after onCreate has set the content view. Before that, findViewById finds nothing
     * and reading the text throws.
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

    fun logout() {
    }

    fun removeToken() {
    }
}
