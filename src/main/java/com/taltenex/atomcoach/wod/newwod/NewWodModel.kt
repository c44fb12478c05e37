/*
 * Sends a new workout or fetches the program list over the API, and reports outcomes to the
 * presenter instead of returning them. Each request is built inside a block given to CreateToken
 * and started by calling refresh() on that object. Both methods read replies the same way. A
 * success goes to the matching presenter callback. An error body is parsed as JSON and sorted into
 * either an invalid session or a message. A transport failure passes on the throwable's message.
 */
package com.taltenex.atomcoach.wod.newwod

import com.taltenex.atomcoach.model.personalworkout.PersonalWorkOut
import com.taltenex.atomcoach.model.program.ProgramResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import com.taltenex.atomcoach.util.Settings

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewWodModel(val presenter: NewWodContract.Presenter) : NewWodContract.Model {

    override fun requestNewWod(personalWorkOut: PersonalWorkOut){
        CreateToken {
            // The personal endpoint is chosen first and is replaced below when no member is set.
            var call: Call<ResponseBody> = BaseClient().provideApiService().personalWorkOut(personalWorkOut)

            // Without a member the workout is an open one for the coach's branch
            if (personalWorkOut.memberId == null) {
                // These fields are set on the caller's object itself, so it leaves this method
                // changed; for example, a general workout with no member goes out with categoryCd
                // "open", the user's branch id and sendNotification false.
                personalWorkOut.categoryCd = "open"
                // Needs a signed-in user with a branch; a null in either throws at the !! here.
                personalWorkOut.branchId = Settings.currentUser!!.branch!!.id
                personalWorkOut.sendNotification = false
                call = BaseClient().provideApiService().workOut(personalWorkOut)
            }

            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Any status outside 2xx counts as an error. The error body is expected to be
                    // JSON.
                    if(!response.isSuccessful) {
                        try {
                            // string() reads the error body and may throw IOException, and text
                            // that is not a JSON object throws JSONException; both end in the
                            // fixed "error response" message.
                            val error_response: JSONObject = JSONObject(response.errorBody()!!.string())
                            // optString gives an empty string for a missing key, so these checks
                            // fall through. Example: {"message":"User Not found"} goes to
                            // onInvalidSession, {"message":"Bad","error":"Date taken"} shows "Date
                            // taken", and {"message":"Bad"} shows "Bad".
                            if (error_response.optString("message").contains("Not Authorized") || error_response.optString("message").contains("Not found")){
                                presenter.onInvalidSession()
                            } else {
                                if( error_response.optString("error").isNullOrEmpty() ) {
                                    presenter.errorMessage(error_response.optString("message"))
                                }else{
                                    presenter.errorMessage(error_response.optString("error"))
                                }
                            }
                        }catch (e: IOException){
                            presenter.errorMessage("error response")
                        }catch (e: JSONException){
                            presenter.errorMessage("error response")
                        }
                    }else{
                        if(response.isSuccessful) {
                            presenter.successRequestNewWod()
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    // Called when no HTTP reply arrives; a null throwable message becomes the text
                    // "null" through toString().
                    presenter.errorMessage(t.message.toString())
                }
            })
        }.refresh()
    }

    override fun requestPrograms() {
        CreateToken {
            val call: Call<ProgramResponse> = BaseClient().provideApiService().programs()

            call.enqueue(object : Callback<ProgramResponse> {
                override fun onResponse(call: Call<ProgramResponse>, response: Response<ProgramResponse>) {
                    // Same error handling as in requestNewWod, for any status other than 200.
                    if(response.code() != 200) {
                        try {
                            val error_response: JSONObject = JSONObject(response.errorBody()!!.string())
                            if (error_response.optString("message").contains("Not Authorized") || error_response.optString("message").contains("Not found")){
                                presenter.onInvalidSession()
                            } else {
                                if( error_response.optString("error").isNullOrEmpty() ) {
                                    presenter.errorMessage(error_response.optString("message"))
                                }else{
                                    presenter.errorMessage(error_response.optString("error"))
                                }
                            }
                        }catch (e: IOException){
                            presenter.errorMessage("error response")
                        }catch (e: JSONException){
                            presenter.errorMessage("error response")
                        }
                    }else{
                        if(response.isSuccessful) {
                            // A 200 reply must carry a parsed body, which the presenter forwards
                            // unchanged.
                            presenter.successRequestPrograms(response.body()!!)
                        }
                    }
                }

                override fun onFailure(call: Call<ProgramResponse>, t: Throwable) {
                    presenter.errorMessage(t.message.toString())
                }
            })
        }.refresh()
    }
}
