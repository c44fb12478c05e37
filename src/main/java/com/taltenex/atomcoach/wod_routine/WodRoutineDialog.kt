/*
 * Asks the user whether to add a WOD or a routine, and reports the choice through callback: true
 * for a WOD and false for a routine.
 */
package com.taltenex.atomcoach.wod_routine

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.Button

import com.taltenex.atomcoach.R

class WodRoutineDialog(context: Context, val callback: (Boolean) -> Unit) :
        Dialog(context) {

    init {
        // Only the two buttons invoke callback, so cancelling the dialog closes it without
        // reporting any choice.
        setCancelable(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_wod_routine)

        // The dialog is dismissed before the callback runs.
        findViewById<Button>(R.id.buttonAddWod).setOnClickListener {
            dismiss()
            callback.invoke(true)
        }
        findViewById<Button>(R.id.buttonAddRoutine).setOnClickListener {
            dismiss()
            callback.invoke(false)
        }

    }

}
