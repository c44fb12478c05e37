/*
 * Declares the three roles for loading classes: the View shows a result or an error, the Presenter
 * takes the request and receives the model's outcome, and the Model runs the request for a branch
 * and date range.
 */
package com.taltenex.atomcoach.assistants

import com.taltenex.atomcoach.model.classes.ClassesResponse
import com.taltenex.atomcoach.util.BaseView

interface ClassesContract {

    interface View : BaseView{
        fun successResponseClasses(classesResponse: ClassesResponse)

        fun errorMessage(message: String)

        override fun showMessage(message: String)
    }

    interface Presenter{
        fun onRequestClasses(branchId:Int,dateStart:String,dateEnd:String)

        fun errorMessage(message: String)

        fun successRequestClasses(classesResponse: ClassesResponse)


        fun onInvalidSession()
    }

    interface Model{

     fun requestClasses(branchId:Int,dateStart:String,dateEnd:String)
    }
}
