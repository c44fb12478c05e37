/*
 * Splits creating a workout into model, view and presenter: the view calls the presenter's on
 * methods, the presenter checks input and calls the model, and the model answers through the
 * presenter's success, error and session methods, which reach the view.
 */
package com.taltenex.atomcoach.wod.newwod

import com.taltenex.atomcoach.model.personalworkout.PersonalWorkOut
import com.taltenex.atomcoach.model.program.ProgramResponse
import com.taltenex.atomcoach.util.BaseView

interface NewWodContract {

    interface Model{
        fun requestNewWod(personalWorkOut: PersonalWorkOut)
        fun requestPrograms()
    }

    interface View: BaseView{
        fun successNewWod()
        fun successPrograms(programs: ProgramResponse)
        override fun showMessage(message: String)
    }

    interface Presenter{
        fun onNewWod(personalWorkOut: PersonalWorkOut, isGeneral: Boolean, isHour: Boolean)
        fun onRequestPrograms()
        fun successRequestPrograms(programs: ProgramResponse)
        fun successRequestNewWod()
        fun errorMessage(message: String)
        fun onInvalidSession()
    }
}
