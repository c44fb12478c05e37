/*
 * Sends two API requests for the presenter and reports each outcome back to it: saving a personal
 * record and loading workouts for a branch. Each Retrofit call is built and enqueued inside a
 * block given to CreateToken, on which refresh() is then called. Results arrive asynchronously in
 * the Callback methods, never as return values. An error body is parsed as JSON: certain message
 * phrases lead to onInvalidSession, otherwise the "error" field, or failing that "message", goes
 * to errorMessage. A transport failure passes the Throwable's message.
 */
package com.taltenex.atomcoach.personalrecord.newrecord

import com.taltenex.atomcoach.model.personalrecord.WorkoutAdd
import com.taltenex.atomcoach.model.workouts.WorkoutResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state of its own beyond the presenter, so every outcome must be routed through that
 * presenter's callbacks.
 */
class NewPersonalRecordModel(val presenter: NewPersonalRecordContract.Presenter) : NewPersonalRecordContract.Model {
    override fun requestNewPersonalRecord(workoutAdd: WorkoutAdd) {
        CreateToken {
            val call: Call<ResponseBody> =
                BaseClient().provideApiService().personalRecord(workoutAdd)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Every 2xx status counts as success; any other code is read as a JSON error
                    // body.
                    if (!response.isSuccessful) {
                        // Reading the error body can throw IOException, and text that is not JSON
                        // throws JSONException; both end in the fixed text "error response".
                        try {
                            val jsonObj = JSONObject(response.errorBody()!!.string())
                            // Branches are tried in order and the first match wins. For example,
                            // {"message":"Token expired","error":"x"} calls onInvalidSession and
                            // never shows "x". optString returns "" for a missing key, so an
                            // absent key matches no phrase and fails isNotEmpty.
                            when {
                                jsonObj.optString("message")
                                    .contains("Not Authorized") -> {
                                    presenter.onInvalidSession()
                                }
                                jsonObj.optString("message").contains("Not found") -> {
                                    presenter.onInvalidSession()
                                }
                                jsonObj.optString("message").contains("expired") -> {
                                    presenter.onInvalidSession()
                                }
                                jsonObj.optString("error").isNotEmpty() -> {
                                    presenter.errorMessage(jsonObj.optString("error"))
                                }
                                else -> {
                                    // If the body has neither "error" nor "message", optString
                                    // yields "" and an empty message is passed on.
                                    presenter.errorMessage(jsonObj.optString("message"))
                                }
                            }
                        } catch (e: IOException) {
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")
                        }
                    } else if(response.isSuccessful) {
                        presenter.successRequestPersonalRecord()
                    }
                }

                override fun onFailure(
                    call: Call<ResponseBody>,
                    t: Throwable
                ) {
                    // If the Throwable has no message, the nullable toString() gives the text
                    // "null", and that text is what the presenter receives.
                    presenter.errorMessage(t.message.toString())
                }
            })
        }.refresh()
    }

    override fun requestWorkout(idBranch: Int) {
        CreateToken {
            val call: Call<WorkoutResponse> =
                BaseClient().provideApiService().workouts(idBranch.toString())
            call.enqueue(object : Callback<WorkoutResponse> {
                override fun onResponse(
                    call: Call<WorkoutResponse>,
                    response: Response<WorkoutResponse>
                ) {
                    // Only status 200 avoids the error path; any other code has its body parsed as
                    // JSON.
                    if (response.code() != 200) {
                        try {
                            val jsonObj = JSONObject(response.errorBody()!!.string())
                            // The phrase checks match the personal-record request, except that
                            // "expired" is not tested here and falls through to the "error" or
                            // "message" branches.
                            when {
                                jsonObj.optString("message")
                                    .contains("Not Authorized") -> {
                                    presenter.onInvalidSession()
                                }
                                jsonObj.optString("message").contains("Not found") -> {
                                    presenter.onInvalidSession()
                                }
                                jsonObj.optString("error").isNotEmpty() -> {
                                    presenter.errorMessage(jsonObj.optString("error"))
                                }
                                else -> {
                                    presenter.errorMessage(jsonObj.optString("message"))
                                }
                            }
                        } catch (e: IOException) {
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")
                        }
                    } else if(response.isSuccessful) {
                        // The parsed WorkoutResponse body is passed to the presenter as a non-null
                        // value.
                        presenter.successRequestWorkout(response.body()!!)
                    }
                }
                override fun onFailure(
                    call: Call<WorkoutResponse>,
                    t: Throwable
                ) {
                    presenter.errorMessage(t.message.toString())
                }
            })
        }.refresh()
    }
}
