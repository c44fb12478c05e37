/*
 * Passes calls straight through and adds no logic of its own. onRequestUser goes to the model, and
 * each model result goes to the matching view method. The model gets this presenter when it is
 * created, so its results come back here.
 */
package com.taltenex.atomcoach.initapp

import com.taltenex.atomcoach.model.coach.Session

class InitPresenter(
    private val view: InitContract.View
) : InitContract.Presenter {

    private var model = InitModel(this)

    override fun onRequestUser() {
        model.requestUser()
    }

    override fun successRequest(session: Session) {
        view.successResponse(session)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }
}
