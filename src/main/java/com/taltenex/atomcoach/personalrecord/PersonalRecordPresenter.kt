/*
 * Relays between the personal-records view and PersonalRecordModel: requests go to the model,
 * while success, error and invalid-session calls are passed straight on to the view.
 */
package com.taltenex.atomcoach.personalrecord

import com.taltenex.atomcoach.model.personalrecord.WorkoutsSessionsResponse

class PersonalRecordPresenter(private val view: PersonalRecordsContract.View) :
    PersonalRecordsContract.Presenter {
    private var model: PersonalRecordModel

    init {
        // Each presenter builds its own model and hands it this presenter.
        model = PersonalRecordModel(this)
    }

    override fun onRequestWorkoutsSessionsResponse(id: String) {
        model.requestWorkoutsSessionsResponse(id)
    }

    override fun successRequestWorkoutsSessionsResponse(workoutsSessionsResponse: WorkoutsSessionsResponse) {
        view.successResponseWorkoutsSessionsResponse(workoutsSessionsResponse)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }
}
