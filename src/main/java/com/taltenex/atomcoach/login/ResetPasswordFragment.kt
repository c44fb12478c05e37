/*
 * Shows a full-screen dialog that asks for an email. On accept it passes the text to the listener
 * and closes only when isValidEmail accepts it; otherwise it marks the field with an error and
 * stays open.
 */
package com.taltenex.atomcoach.login

import android.content.Context
import android.os.Bundle
import com.example.myapplication.util.isValidEmail
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.util.BaseDialogFull
import kotlinx.android.synthetic.main.fragment_reset_password.*

class ResetPasswordFragment(context: Context?, val listener: (String) -> Unit) : BaseDialogFull(context!!) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_reset_password)

        acceptButton.setOnClickListener {
            if (userEditText.text.isValidEmail()) {
                listener(userEditText.text.toString())
                dismiss()
            }else {
                userEditText.error = context.getString(R.string.email_no_valid)
            }
        }
    }
}
