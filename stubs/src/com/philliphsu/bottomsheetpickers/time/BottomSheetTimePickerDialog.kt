// Small replacement for BottomSheetTimePickerDialog of the bottom-sheet pickers library
// (com.philliphsu.bottomsheetpickers), written for this project from its callers: the base of the
// time picker dialogs and the listener that receives the picked time.
package com.philliphsu.bottomsheetpickers.time

import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

abstract class BottomSheetTimePickerDialog : DialogFragment() {

    interface OnTimeSetListener {
        fun onTimeSet(viewGroup: ViewGroup?, hourOfDay: Int, minute: Int)
    }
}
