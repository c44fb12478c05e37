/*
 * Groups the reservation screen's three roles. The view receives results and messages, the
 * presenter takes requests from the view and outcomes from the model, and the model makes the
 * network calls. The presenter's callbacks cover success, an error message or an invalid session.
 */
package com.taltenex.atomcoach.assistants.searchpartner

import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse
import com.taltenex.atomcoach.util.BaseView

class ReservationContract {
    interface View: BaseView {
        fun successResponseReservation(reservations: ReservationResponse)
        fun successResponseConfirmation(reservations: ReservationResponse)
        fun errorMessage(message: String)
        override fun showMessage(message: String)
    }

    interface Presenter {
        fun onRequestReservation(reservation: Reservation)
        fun successRequestReservation(reservations: ReservationResponse)
        fun onRequestConfirmation(reservation: Reservation)
        fun successRequestConfirmation(reservations: ReservationResponse)
        fun errorMessage(message: String)
        fun onInvalidSession()
    }

    interface Model {
        fun requestReservation(reservation: Reservation)
        fun requestConfirmation(reservation: Reservation)
    }
}
