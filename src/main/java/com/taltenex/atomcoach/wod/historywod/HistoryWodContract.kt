/*
 * Defines the roles for the workout history screen. The Model requests history for an id. The
 * Presenter takes that request and its success, error or invalid-session outcome, and the View
 * shows the resulting response or message.
 */
package com.taltenex.atomcoach.wod.historywod

import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.util.BaseView

interface HistoryWodContract {

    /*!
    *  Model
    */
    interface Model {
        fun requestHistoryWods(id: String)
    }

    /*!
    *  Presenter
    */
    interface Presenter {
        fun onRequestHistoryWods(id: String)
        fun successRequestHistoryWods(personalWodResponse: PersonalWodResponse)
        fun errorMessage(message: String)
        /**
         * The view is told through BaseView.showInvalidSession.
         */
        fun onInvalidSession()
    }

    /*!
    *  View
    */
    interface View: BaseView {
        fun successResponseHistoryWods(personalWodResponse: PersonalWodResponse)
        fun errorMessage(message: String)
        override fun showMessage(message: String)
    }
}
