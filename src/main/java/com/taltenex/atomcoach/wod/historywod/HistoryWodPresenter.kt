/*
 * Relays between the view and a HistoryWodModel it creates for itself: the view's request goes to
 * the model, and the model's success, error and invalid-session results pass unchanged to the
 * view.
 */
package com.taltenex.atomcoach.wod.historywod

import com.taltenex.atomcoach.model.wod.PersonalWodResponse

class HistoryWodPresenter(private val view: HistoryWodContract.View) : HistoryWodContract.Presenter {
    private var model: HistoryWodModel

    init {
        model = HistoryWodModel(this)
    }

    override fun successRequestHistoryWods(personalWodResponse: PersonalWodResponse) {
        view.successResponseHistoryWods(personalWodResponse)
    }

    override fun onRequestHistoryWods(id: String){
        model.requestHistoryWods(id)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }

}
