/*
 * Declares the view, presenter and model roles of the personal-records screen: the view asks the
 * presenter, the presenter asks the model, and results come back through the presenter to the
 * view.
 */
package com.taltenex.atomcoach.personalrecord

import com.taltenex.atomcoach.model.personalrecord.WorkoutsSessionsResponse
import com.taltenex.atomcoach.util.BaseView

interface PersonalRecordsContract {
    interface View : BaseView {
        override fun showMessage(message: String)
        fun successResponseWorkoutsSessionsResponse(workoutsSessionsResponse: WorkoutsSessionsResponse)
        fun errorMessage(message: String)
    }

    interface Presenter {
        fun onRequestWorkoutsSessionsResponse(id: String)
        fun successRequestWorkoutsSessionsResponse(workoutsSessionsResponse: WorkoutsSessionsResponse)
        fun errorMessage(message: String)
        fun onInvalidSession()
    }

    interface Model {
        fun requestWorkoutsSessionsResponse(id: String)
    }
}
