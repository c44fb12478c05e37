/*
 * Declares the pieces of the assistant list screen. The view asks the presenter, and the presenter
 * asks the model. The model reports back through the presenter's success, error and
 * invalid-session methods, which pass results on to the view.
 */
package com.taltenex.atomcoach.assistants.assistantlist

import com.taltenex.atomcoach.model.classes.FitnessClassResponse
import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse
import com.taltenex.atomcoach.util.BaseView

interface AssistantListContract {

    interface View : BaseView {
        fun errorMessage(message: String)
        override fun showMessage(message: String)
        fun successResponseAssistant(fitnessClassResponse: FitnessClassResponse)
        fun successResponseConfirmation(reservations: ReservationResponse?)
    }

    interface Presenter {

        /**
         * The model sends this id to the server as a string.
         */
        fun onRequestAssistant(id:Int )
        fun successRequestAssistant(fitnessClassResponse: FitnessClassResponse)
        fun onRequestConfirmation(reservation: Reservation)
        fun successRequestConfirmation(reservations: ReservationResponse?)

        fun errorMessage(message: String)
        fun onInvalidSession()
    }

    interface Model {
        fun requestAssistant(id:Int)
        fun requestConfirmation(reservation: Reservation)
    }


}
