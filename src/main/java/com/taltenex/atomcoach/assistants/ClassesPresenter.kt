/*
 * Sits between the view and a ClassesModel it creates with itself as the callback target. It
 * forwards class requests to the model and passes success and error results back to the view
 * unchanged.
 */
package com.taltenex.atomcoach.assistants

import com.taltenex.atomcoach.model.classes.ClassesResponse

class ClassesPresenter(
    private val view: ClassesContract.View
) : ClassesContract.Presenter {

    private var model: ClassesModel = ClassesModel(this)

    override fun onRequestClasses(branchId: Int, dateStart: String, dateEnd: String) {
        model.requestClasses(branchId,dateStart,dateEnd)
    }

    override fun successRequestClasses(classesResponse: ClassesResponse) {
        view.successResponseClasses(classesResponse)
    }

    override fun errorMessage(message: String) {
        view.errorMessage(message)
    }

    override fun onInvalidSession() {
    }

}
