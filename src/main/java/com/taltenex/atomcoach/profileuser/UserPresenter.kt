package com.taltenex.atomcoach.profileuser

import com.taltenex.atomcoach.model.payment.PaymentResponse
import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.model.wod.PersonalWodResponse

class UserPresenter(private val view: UserContract.View) : UserContract.Presenter {


    /**
     * The model keeps this presenter for its callbacks, so both live and die together.
     */
    private var model: UserModel = UserModel(this)


    override fun onRequestMember(id: String) {
        model.requestMember(id)
        // Progress is shown for every request, including one that ends straight away as an invalid
        // session.
        view.showProgress()
    }

    override fun onRequestPersonalWods(memberId: String) {
        model.requestPersonalWods(memberId)
        view.showProgress()
    }

    override fun onRequestPayments(id: String) {
        model.requestPayments(id)
        view.showProgress()
    }

    override fun successRequestMember(members: MemberResponse) {
        // Progress is hidden before the data is handed over, so the view gets its content with the
        // spinner already gone.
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
     * Unlike the success paths, this does not call hideProgress.
     */
    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    /**
     * This does not call hideProgress either.
     */
    override fun onInvalidSession() {
        view.showInvalidSession()
    }
}
