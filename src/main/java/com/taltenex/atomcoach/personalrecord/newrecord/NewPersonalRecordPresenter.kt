/*
 * Validates a new personal record before handing it to the model, and relays each model outcome to
 * the view. The presenter creates its model with itself as the callback target. Model results
 * therefore come back through successRequest…, onInvalidSession and errorMessage, which forward to
 * the view unchanged.
 */
package com.taltenex.atomcoach.personalrecord.newrecord

import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.personalrecord.WorkoutAdd
import com.taltenex.atomcoach.model.workouts.WorkoutResponse

class NewPersonalRecordPresenter(private val view: NewPersonalRecordContract.View) : NewPersonalRecordContract.Presenter {
    private var model: NewPersonalRecordModel = NewPersonalRecordModel(this)

    override fun onPersonalRecord(workoutAdd: WorkoutAdd) {
        // A missing workoutId is reported before a missing time, so only one message shows at a
        // time. The request is sent only when both are non-null.
        when {
            workoutAdd.workoutId == null -> {
                // Builds the message by replacing each occurrence of the literal text "field" in
                // the fiel_empty string with the field's label.
                view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.personal_record)))
            }
            workoutAdd.time == null -> {
                view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field", AtomCoach.context.getString(R.string.time)))
            }
            else -> model.requestNewPersonalRecord(workoutAdd)
        }
    }

    override fun successRequestPersonalRecord() {
        view.successNewPersonalRecord()
    }

    override fun onWorkoutResponse(idBranch: Int) {
        // No validation is done here; any idBranch is passed straight to the model.
        model.requestWorkout(idBranch)
    }

    override fun successRequestWorkout(workoutResponse: WorkoutResponse) {
        view.successWorkout(workoutResponse)
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }

    override fun errorMessage(message: String) {
        view.showMessage(message)
    }
}
