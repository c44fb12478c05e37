/*
 * Declares the three roles of the birthday screen. The View shows results or messages. The
 * Presenter receives the screen's request and also takes the Model's callbacks. The Model performs
 * the request and reports back only through the Presenter.
 */
package com.taltenex.atomcoach.birthday

import com.taltenex.atomcoach.model.bithday.BirthdayResponse
import com.taltenex.atomcoach.util.BaseView

interface BirthdayContract {

    interface View: BaseView {
        fun successResponseBirthday(birthdayResponse: BirthdayResponse)
        fun errorMessage(message: String)
        override fun showMessage(message: String)
    }

    interface Presenter {
        fun onRequestBirthday(branchId: Int,month: String, dateStart: String, dateEnd: String)
        fun successRequestBirthday(birthdayResponse: BirthdayResponse)
        fun onInvalidSession()
        fun errorMessage(message: String)
    }

    interface Model {
        fun requestBirthday(branchId: Int,month: String, dateStart: String, dateEnd: String)
    }
}
