/*
 * Sends a new or edited routine to the server and reports the outcome to the presenter. The whole
 * call is built inside the block given to CreateToken, and refresh() is then called on it. The
 * Retrofit callback sends success to successRequestNewRoutine, recognised session errors to
 * onInvalidSession and every other failure to errorMessage.
 */
package com.taltenex.atomcoach.routines.routineadd

import com.taltenex.atomcoach.model.routine.RoutineSend
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import com.taltenex.atomcoach.util.Settings
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class AddRoutineModel(val presenter: NewRoutineContract.Presenter) : NewRoutineContract.Model {

    override fun requestNewRoutine(routineSend: RoutineSend) {
        CreateToken {
            // personalRoutine is the default. A routine with no id is switched to the routine
            // endpoint below: with id null it goes to routine with the user's branch and a fixed
            // category filled in, while any set id keeps personalRoutine and leaves the object
            // unchanged.
            var request = BaseClient().provideApiService().personalRoutine(routineSend)
            if (routineSend.id == null) {
                // This changes the caller's object. The double-bang throws if no user is stored or
                // the user has no branch.
                routineSend.branchId = Settings.currentUser!!.branch!!.id
                routineSend.category = "Libre"
                request = BaseClient().provideApiService().routine(
                    routineSend
                )
            }
            request.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Any status outside 2xx lands here. The error body is read as JSON. A message
                    // containing "Not Authorized" or "Not found" counts as an invalid session;
                    // otherwise "error" is preferred over "message".
                    if (!response.isSuccessful) {
                        try {
                            val resultError: JSONObject = JSONObject(response.errorBody()!!.string())
                            if (resultError.optString("message").contains("Not Authorized")||resultError.optString("message").contains("Not found")) {
                                presenter.onInvalidSession()
                            } else {
                                if(resultError.optString("error").isNotEmpty()){
                                    presenter.errorMessage( resultError.optString("error") )
                                }else {
                                    presenter.errorMessage(resultError.optString("message"))
                                }
                            }
                        } catch (ex: IOException) {
                            presenter.errorMessage("error response")
                        }catch (ex: JSONException) {
                            presenter.errorMessage("error response")
                        }

                    }else if(response.isSuccessful){
                        presenter.successRequestNewRoutine()
                    }
                }

                // Reached when no HTTP response arrived. A null throwable message becomes the text
                // null.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    presenter.errorMessage(t.message.toString())
                }
            })
        }.refresh()
    }
}
