/*
 * Declares the model, view and presenter roles for loading WODs and routines between a start and
 * an end value. The view calls onRequestWod or onRequestRoutine, the model answers through the
 * success, errorMessage and onInvalidSession callbacks, and the presenter passes those on to the
 * view.
 */
package com.taltenex.atomcoach.wod_routine

import com.taltenex.atomcoach.model.wodroutine.WodRoutineResponse
import com.taltenex.atomcoach.util.BaseView

interface WodRoutineContract {

    interface Presenter {
        fun onRequestWod(start: String,end: String)
        fun successRequestWod(wodRoutineResponse: WodRoutineResponse)
        fun onRequestRoutine(start: String,end: String)
        fun successRequestRoutine(wodRoutineResponse: WodRoutineResponse)
        fun errorMessage(message: String)
        fun onInvalidSession()
    }
    interface View: BaseView {
        fun successResponseWod(wodRoutineResponse: WodRoutineResponse)
        fun successResponseRoutine(wodRoutineResponse: WodRoutineResponse)
        override fun showMessage(message: String)
        fun errorMessage(message: String)
    }
    interface Model {
        fun requestWod(start: String,end: String)
        fun requestRoutine(start: String,end: String)
    }
}
