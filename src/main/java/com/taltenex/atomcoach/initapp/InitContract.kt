/*
 * Sets out the launch check in three roles: the activity acts as View, InitModel does the request,
 * and the Presenter relays between them and receives the model's results.
 */
package com.taltenex.atomcoach.initapp

import com.taltenex.atomcoach.model.coach.Session
import com.taltenex.atomcoach.util.BaseView

interface InitContract {
    interface Model {
        fun requestUser()
    }

    interface View : BaseView {
        fun successResponse(session: Session)
        override fun showMessage(message: String)
        fun errorMessage(message: String)

    }

    interface Presenter {
        fun onRequestUser()
        fun successRequest(session: Session)
        fun errorMessage(message: String)
        fun onInvalidSession()
    }
}
