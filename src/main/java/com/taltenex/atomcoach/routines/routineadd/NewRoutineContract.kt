/*
 * Ties the routine-creation view, presenter and model together. The presenter validates input and
 * calls the model, and the model's results come back through the presenter to the view.
 */
package com.taltenex.atomcoach.routines.routineadd

import com.taltenex.atomcoach.model.routine.RoutineSend
import com.taltenex.atomcoach.util.BaseView

interface NewRoutineContract {
    /**
     * showInvalidSession, which the presenter calls, comes from BaseView.
     */
    interface View : BaseView {
        fun successNewRoutine()
        override fun showMessage(message: String)
    }
    interface Presenter{
        fun onNewRoutine(routineSend: RoutineSend, isGeneral : Boolean, isHour : Boolean)
        fun successRequestNewRoutine()
        fun errorMessage(message: String)
        fun onInvalidSession()
    }
    interface Model{
        fun requestNewRoutine(routineSend: RoutineSend)
    }
}
