/*
 * Callbacks a screen exposes for showing progress and messages and for reporting an invalid
 * session.
 */
package com.taltenex.atomcoach.util

interface BaseView {

    fun showProgress()
    fun hideProgress()
    fun showMessage(message: String)
    fun showInvalidSession()
}
