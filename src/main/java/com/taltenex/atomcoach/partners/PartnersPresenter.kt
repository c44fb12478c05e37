/*
 * Passes partner requests from the view to a PartnersModel it owns, and relays each model callback
 * (members, error text, invalid session) to the matching view method. The model is given this
 * presenter, so its answers come back here.
 */
package com.taltenex.atomcoach.partners

import com.taltenex.atomcoach.model.member.MemberFilter
import com.taltenex.atomcoach.model.member.MemberResponse

class PartnersPresenter(private val view: PartnersContract.View): PartnersContract.Presenter{
    private var model: PartnersModel = PartnersModel(this)

    override fun onRequestPartners(memberFilter: MemberFilter) {
        model.requestPartners(memberFilter)
    }

    override fun successRequestPartners(members: MemberResponse) {
        view.successResponsePartners(members)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }
}
