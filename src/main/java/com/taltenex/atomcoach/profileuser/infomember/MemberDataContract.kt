/*
 * Declares the three roles for loading one member: the View shows the member or an error, the
 * Presenter takes the request and the model's outcomes, and the Model performs the request.
 */
package com.taltenex.atomcoach.profileuser.infomember

import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.util.BaseView

interface MemberDataContract {
    interface View : BaseView {
        fun successResponseMember(members: MemberResponse)
        override fun showMessage(message: String)
        fun errorMessage(message: String)
    }

    interface Presenter {
        fun onRequestMember(id: String)
        fun successRequestMember(members: MemberResponse)
        fun errorMessage(message: String)
        fun onInvalidSession()
    }

    interface Model {
        fun requestMember(id: String)
    }
}
