/*
 * Defines the partner-list contract between View, Presenter and Model. The View asks the Presenter
 * to load partners with a MemberFilter. The Presenter forwards the request to the Model, which
 * reports back success or error, and the Presenter also handles invalid sessions.
 */
package com.taltenex.atomcoach.partners

import com.taltenex.atomcoach.model.member.MemberFilter
import com.taltenex.atomcoach.model.member.MemberResponse
import com.taltenex.atomcoach.util.BaseView

interface PartnersContract {
    interface View : BaseView {
        fun successResponsePartners(members: MemberResponse)
        fun errorMessage(message: String)
        override fun showMessage(message: String)
    }

    interface Presenter {
        fun successRequestPartners(members: MemberResponse)
        fun errorMessage(message: String)
        fun onRequestPartners(memberFilter: MemberFilter)
        fun onInvalidSession()
    }

    interface Model {
        fun requestPartners(memberFilter: MemberFilter)
    }
}
