/*
 * Holds an id, an optional drawable, text, a string value and a show-icon flag, all defaulted.
 */
package com.taltenex.atomcoach.model

import android.graphics.drawable.Drawable

data class IconSpinnerItemL(var id: Int = 0 , var icon: Drawable? = null, var text: CharSequence = "", var value: String = "", var showIcon: Boolean = false)
