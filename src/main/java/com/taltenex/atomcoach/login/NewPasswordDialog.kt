/*
 * Shows a full-screen dialog where the user enters a code, a new password and its confirmation,
 * then hands them to the listener as a ChangePassword. Each accept click runs the checks in order
 * and stops at the first failure. That failure sets an error on one field and leaves the dialog
 * open.
 */
package com.taltenex.atomcoach.login

import android.content.Context
import android.os.Bundle
import com.example.myapplication.util.isNotNull
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.ChangePassword
import com.taltenex.atomcoach.util.BaseDialogFull
import kotlinx.android.synthetic.main.fragment_new_password.*

class NewPasswordDialog(context: Context?, val listener: (ChangePassword) -> Unit) : BaseDialogFull(context!!) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_new_password)

        // Only one field gets a new error per click; for example, an empty code hides every later
        // check.
        acceptButton.setOnClickListener {
            if (codeEditText.text.isNotNull()) {
                if (passwordEditText.text.isNotNull()) {
                    if (passwordConfirmEditText.text.isNotNull()) {
                        // Only the password's own characters are counted, so "abc12" (five) fails
                        // while six characters pass.
                        if (passwordEditText.text.toString().length >= 6) {
                            if (passwordEditText.text.toString() == passwordConfirmEditText.text.toString()) {
                                // The password text fills both password fields, which gives the
                                // same result since the match was just checked.
                                listener(ChangePassword(codeEditText.text.toString(),
                                    passwordEditText.text.toString(),
                                    passwordEditText.text.toString()))
                                dismiss()
                            }else {
                                passwordEditText.error = context.getString(R.string.error_password_match)
                            }
                        }else {
                            passwordEditText.error = context.getString(R.string.error_pasword_size)
                        }
                    }else {
                        passwordConfirmEditText.error = context.getString(R.string.error_empty_field)
                    }
                }else {
                    passwordEditText.error = context.getString(R.string.error_empty_field)
                }
            }else {
                codeEditText.error = context.getString(R.string.error_empty_field)
            }
        }
    }
}
