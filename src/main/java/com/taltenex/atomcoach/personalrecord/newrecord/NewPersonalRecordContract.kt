/*
 * Declares the contract for capturing a personal record. The Model exposes requests to save a
 * WorkoutAdd and to fetch a branch's workouts. The Presenter starts those requests and takes their
 * results, and the View shows the outcomes.
 */
package com.taltenex.atomcoach.personalrecord.newrecord

import com.taltenex.atomcoach.model.personalrecord.WorkoutAdd
import com.taltenex.atomcoach.model.workouts.WorkoutResponse
import com.taltenex.atomcoach.util.BaseView

interface NewPersonalRecordContract {
    interface Model{
        fun requestNewPersonalRecord(workoutAdd: WorkoutAdd)
        fun requestWorkout(idBranch: Int)
    }

    interface Presenter{
        fun onPersonalRecord(workoutAdd: WorkoutAdd)
        fun onWorkoutResponse(idBranch: Int)
        fun successRequestPersonalRecord()
        fun successRequestWorkout(workoutResponse: WorkoutResponse)
        fun errorMessage(message: String)
        /**
         * No View method of this name is declared here; the fragment's showInvalidSession override
         * comes through BaseView.
         */
        fun onInvalidSession()
    }

    interface View: BaseView {
        override fun showMessage(message: String)
        fun successNewPersonalRecord()
        fun successWorkout(workoutResponse: WorkoutResponse)
    }
}
