/*
 * Checks the workout form before anything is sent, chooses which payload goes to the model, and
 * forwards each model callback straight to the view. A failed check shows one message naming the
 * first empty field and stops, so nothing is requested. Messages come from one template string in
 * which the literal text field is replaced with the label of the missing field.
 */
package com.taltenex.atomcoach.wod.newwod

import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.model.personalworkout.PersonalWorkOut
import com.taltenex.atomcoach.model.program.ProgramResponse

class NewWodPresenter(private val view: NewWodContract.View) : NewWodContract.Presenter{

    /**
     * The model holds this presenter and reports back through its callbacks.
     */
    private var model : NewWodModel = NewWodModel(this)

    override fun onNewWod(personalWorkOut: PersonalWorkOut, isGeneral: Boolean, isHour: Boolean) {
        // A trimmed copy holding only member, description, date, type code and body; it is filled
        // only once the four shared checks pass and is sent only for general workouts.
        val per = PersonalWorkOut()
        // Shared checks run in the order type, name, date, body, so with both name and body empty
        // only the name message appears.
        if(personalWorkOut.eventCd.isNullOrEmpty()){
            view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.wod_type)))
        }else if(personalWorkOut.description.isNullOrEmpty()){
            view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.wod_name)))
        }else if(personalWorkOut.applicationDate.isNullOrEmpty()){
            view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.date)))
        }else if(personalWorkOut.body.isNullOrEmpty()){
            view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.description_wod)))
        }else{
            per.memberId = personalWorkOut.memberId
            per.description = personalWorkOut.description
            per.applicationDate = personalWorkOut.applicationDate
            per.eventCd = personalWorkOut.eventCd
            per.body = personalWorkOut.body

            // Non-general workouts are sent as the original object with all its fields.
            var toSend = personalWorkOut

            // Extra checks for non-general workouts run in the order program, chronometer,
            // chronometer type, repetitions, minutes, visibility, then hour; each failure returns
            // before the model is called.
            if(!isGeneral){
                if(personalWorkOut.categoryCd.isNullOrEmpty()){
                    view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.program)))
                    return
                }
                if(personalWorkOut.cronometerDescription_cd.isNullOrEmpty()){
                    view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.chronometer)))
                    return
                }
                if(personalWorkOut.typeCronometer.isNullOrEmpty()){
                    view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.chronometer_type)))
                    return
                }
                if(personalWorkOut.repetitions == null){
                    view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.repetition)))
                    return
                }
                if(personalWorkOut.minutes == null){
                    view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.minutes_seconds)))
                    return
                }
                if(personalWorkOut.visibility == null ){
                    view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.visibility)))
                    return
                }
                // Hour is required only when isHour is true.
                if(isHour){
                    if(personalWorkOut.hour.isNullOrEmpty()){
                        view.showMessage(AtomCoach.context.getString(R.string.fiel_empty).replace("field",AtomCoach.context.getString(R.string.hour)))
                        return
                    }
                }
            }else{
                // General workouts drop program, chronometer and the other extra fields; if
                // memberId is null, the model then sets categoryCd, branch and notification on
                // this copy.
                toSend = per
            }
            model.requestNewWod(toSend)
        }
    }

    override fun successRequestNewWod() {
        view.successNewWod()
    }
    override fun onRequestPrograms() {
        model.requestPrograms()
    }

    override fun successRequestPrograms(programs: ProgramResponse) {
        view.successPrograms(programs)
    }

    override fun errorMessage(message: String) {
        view.showMessage(message)
    }

    override fun onInvalidSession() {
        view.showInvalidSession()
    }
}
