/*
 * Defines a three-layer contract for loading a member's profile data. The View asks the Presenter
 * through the onRequest methods, and the Presenter passes each request to the Model. The Model
 * reports back through the Presenter's success, errorMessage and onInvalidSession callbacks, which
 * the Presenter turns into View calls. Member, personal wods and payments each have a matching
 * method on every layer.
 */
package com.taltenex.atomcoach.profileuser

import com.taltenex.atomcoach.model.payment.PaymentResponse
import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.util.BaseView

interface UserContract {
    interface Presenter {
        fun onRequestMember(id:String)
        fun onRequestPersonalWods(memberId:String)
        fun onRequestPayments(id: String)
        fun successRequestMember(members: MemberResponse)
        fun successRequestPersonalWods(personalWodResponse: PersonalWodResponse)
        fun successRequestPayments(paymentResponse: PaymentResponse)
        fun errorMessage(message:String)
        fun onInvalidSession()
    }

    interface Model {
        fun requestMember(id: String)
        fun requestPersonalWods(memberId: String)
        fun requestPayments(id: String)
    }

    interface View: BaseView {
        fun successResponseMember(members: MemberResponse)
        fun successResponsePersonalWods(personalWodResponse: PersonalWodResponse)
        fun successResponsePayments(paymentResponse: PaymentResponse)
        fun errorMessage(message: String)
        override fun showMessage(message: String)
    }
}
