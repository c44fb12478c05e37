/*
 * Validates a RoutineSend before handing it to AddRoutineModel, then passes the model's outcome on
 * to the view. The checks run in a fixed order and stop at the first missing field, so only one
 * message is shown per attempt.
 */
package com.taltenex.atomcoach.routines.routineadd

import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.routine.RoutineSend

class NewRoutinePresenter(private val view: NewRoutineContract.View) : NewRoutineContract.Presenter {

    /**
     * The model holds this presenter and calls back into it, so responses arrive through the three
     * override methods below.
     */
    private var model: AddRoutineModel = AddRoutineModel( this )

    override fun onNewRoutine(routineSend: RoutineSend, isGeneral: Boolean, isHour: Boolean) {
        if (routineSend.name == null || routineSend.name!!.isEmpty() ) {
            // Every occurrence of field in the fiel_empty string is replaced with the localized
            // label of the missing input.
            view.showMessage( AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.routine_name)))
            return
        }
        if (routineSend.date == null || routineSend.date!!.isEmpty() ) {
            view.showMessage( AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.date)))
            return
        }
        // A missing time is reported under the duration label.
        if (routineSend.time == null || routineSend.time!!.isEmpty() ) {
            view.showMessage( AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.duration)))
            return
        }

        if (routineSend.visibility == null || routineSend.visibility!!.isEmpty() ) {
            view.showMessage( AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.visibility)))
            return
        }

        // hour is required only when isHour is true. For example, isHour false with hour null
        // passes straight on to the body check.
        if (isHour==true) {
            if (routineSend.hour == null || routineSend.hour!!.isEmpty() ) {
                view.showMessage( AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.hour)))
                return
            }
        }

        if (routineSend.body == null || routineSend.body!!.isEmpty() ) {
            view.showMessage( AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.list_exercises)))
            return
        }

        // Reached only when every required field is non-empty, for example name, date, time,
        // visibility and body all set with isHour false.
        model.requestNewRoutine( routineSend )
    }

    override fun successRequestNewRoutine() {
        view.successNewRoutine()
    }

    override fun errorMessage(message: String) {
        view.showMessage( message )
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }

}
