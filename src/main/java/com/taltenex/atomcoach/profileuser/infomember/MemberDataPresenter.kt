/*
 * Sits between a View and a MemberDataModel that it builds itself. It passes the member id down to
 * the model and forwards each result, error message or session failure unchanged to the view.
 */
package com.taltenex.atomcoach.profileuser.infomember

import com.taltenex.atomcoach.model.user.MemberResponse

class MemberDataPresenter(private val view: MemberDataContract.View) :
    MemberDataContract.Presenter {

    private var model: MemberDataModel = MemberDataModel(this)

    override fun onRequestMember(id: String) {
        model.requestMember(id)
    }

    override fun successRequestMember(members: MemberResponse) {
        view.successResponseMember(members)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }
}
