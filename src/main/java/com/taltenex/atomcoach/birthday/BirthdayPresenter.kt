/*
 * Passes the fragment's request to a BirthdayModel that it creates on construction, and relays the
 * model's success and error callbacks to the view unchanged. Each presenter owns one model, and
 * that model holds a reference back to the presenter for those callbacks.
 */
package com.taltenex.atomcoach.birthday

import com.taltenex.atomcoach.model.bithday.BirthdayResponse

class BirthdayPresenter(private val view: BirthdayContract.View) : BirthdayContract.Presenter {

    private var model: BirthdayModel = BirthdayModel(this)

    override fun onRequestBirthday(branchId: Int,month: String, dateStart: String, dateEnd: String) {
        model.requestBirthday(branchId, month,dateStart,dateEnd)
    }

    override fun successRequestBirthday(birthdayResponse: BirthdayResponse) {
        view.successResponseBirthday(birthdayResponse)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
        // do nothing
    }

}
