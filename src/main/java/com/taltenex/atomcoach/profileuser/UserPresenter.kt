/*
 * Sits between the profile view and UserModel. Each onRequest call shows progress and hands the id
 * to the model. Each callback from the model hides progress first, then forwards the result, the
 * error text or the invalid-session signal to the view.
 */
package com.taltenex.atomcoach.profileuser

import com.taltenex.atomcoach.model.payment.PaymentResponse
import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.model.wod.PersonalWodResponse

class UserPresenter(private val view: UserContract.View) : UserContract.Presenter {


    /**
     * The model gets this presenter as its callback target, so its results come back through the
     * success and error methods below.
     */
    private var model: UserModel = UserModel(this)


    override fun onRequestMember(id: String) {
        // Progress is shown before the request, so one that ends straight away as an invalid
        // session hides it again.
        view.showProgress()
        model.requestMember(id)
    }

    override fun onRequestPersonalWods(memberId: String) {
        view.showProgress()
        model.requestPersonalWods(memberId)
    }

    override fun onRequestPayments(id: String) {
        view.showProgress()
        model.requestPayments(id)
    }

    override fun successRequestMember(members: MemberResponse) {
        view.hideProgress()
        view.successResponseMember(members)
    }

    override fun successRequestPersonalWods(personalWodResponse: PersonalWodResponse) {
        view.hideProgress()
        view.successResponsePersonalWods(personalWodResponse)
    }

    override fun successRequestPayments(paymentResponse: PaymentResponse) {
        view.hideProgress()
        view.successResponsePayments(paymentResponse)
    }

    /**
     * Transport failures, unrecognised server messages and unreadable error bodies all arrive
     * here, so the view cannot tell them apart.
     */
    override fun errorMessage(message: String) {
        view.hideProgress()
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
        view.hideProgress()
        view.showInvalidSession()
    }
}
