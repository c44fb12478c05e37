/*
 * Connects the assistant list view to its model. It creates its own model with itself as the
 * receiver of results, forwards each request to that model, and hands each success or error back
 * to the view.
 */
package com.taltenex.atomcoach.assistants.assistantlist

import com.taltenex.atomcoach.model.classes.FitnessClassResponse
import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse

class AssistantListPresenter(private val view: AssistantListContract.View) :
    AssistantListContract.Presenter {
    /**
     * The model holds this presenter, so replies arriving in network callbacks come back through
     * the methods below.
     */
    private var model: AssistantListModel = AssistantListModel(this)
    override fun onRequestAssistant(id:Int) {
        model.requestAssistant(id)
    }
    override fun successRequestAssistant(fitnessClassResponse: FitnessClassResponse) {
        view.successResponseAssistant(fitnessClassResponse)
    }

    override fun onRequestConfirmation(reservation: Reservation) {
        model.requestConfirmation(reservation)
    }

    override fun successRequestConfirmation(reservations: ReservationResponse?) {
        view.successResponseConfirmation(null)
    }


    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {

    }

}
