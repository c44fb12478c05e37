/*
 * Passes requests and results between the reservation view and ReservationModel. Calls from the
 * view go to the model, and the model's success and error callbacks are handed straight to the
 * view.
 */
package com.taltenex.atomcoach.assistants.searchpartner

import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse

class ReservationPresenter(private val view: ReservationContract.View) : ReservationContract.Presenter {

    /**
     * The model holds this presenter and reports each network outcome back through the methods
     * below.
     */
    private var model: ReservationModel = ReservationModel(this)

    override fun onRequestReservation(reservation: Reservation) {
        model.requestReservation(reservation)
    }

    override fun successRequestReservation(reservations: ReservationResponse) {
        view.successResponseReservation(reservations)
    }

    override fun onRequestConfirmation(reservation: Reservation) {
        model.requestConfirmation(reservation)
    }

    override fun successRequestConfirmation(reservations: ReservationResponse) {
        view.successResponseConfirmation(reservations)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
    }

}
