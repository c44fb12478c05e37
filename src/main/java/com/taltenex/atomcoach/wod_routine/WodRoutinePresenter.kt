/*
 * Relays calls between the view and a WodRoutineModel that it creates with itself as presenter, so
 * the model's callbacks return here. Requests go straight to the model, and results go straight to
 * the view. An invalid session calls showInvalidSession, which View gets from BaseView.
 */
package com.taltenex.atomcoach.wod_routine

import com.taltenex.atomcoach.model.wodroutine.WodRoutineResponse

class WodRoutinePresenter(private val view: WodRoutineContract.View) : WodRoutineContract.Presenter {
    private var model = WodRoutineModel(this)

    override fun onRequestWod(start: String, end: String) { model.requestWod(start, end) }
    override fun successRequestWod(wodRoutineResponse: WodRoutineResponse) { view.successResponseWod(wodRoutineResponse) }

    override fun onRequestRoutine(start: String, end: String) { model.requestRoutine(start, end) }
    override fun successRequestRoutine(wodRoutineResponse: WodRoutineResponse) { view.successResponseRoutine(wodRoutineResponse) }

    override fun errorMessage(message: String) { view.errorMessage(message) }
    override fun onInvalidSession() { view.showInvalidSession() }
}
