package com.taltenex.atomcoach.ui.loadingbutton

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button with a loading state: showLoading disables it and replaces its text with "Cargando...",
 * hideLoading restores the text and enables it again.
 */
class LoadingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {

    private var savedText: CharSequence? = null

    fun showLoading() {
        if (savedText != null) return
        savedText = text
        isEnabled = false
        text = LOADING_TEXT
    }

    fun hideLoading() {
        if (savedText == null) return
        text = savedText
        savedText = null
        isEnabled = true
    }

    companion object {
        private const val LOADING_TEXT = "Cargando..."
    }
}
