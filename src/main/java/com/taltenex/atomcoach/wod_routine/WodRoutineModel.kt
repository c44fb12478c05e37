/*
 * Fetches WODs or routines between a start and an end value from the API and reports the result to
 * the presenter. Both methods work the same way. The request is placed inside the block given to
 * CreateToken, refresh() is the only call made on it, and Retrofit's enqueue then delivers the
 * answer to onResponse or onFailure. A status of 200 passes the parsed body to the success
 * callback, other statuses read a JSON error body, and failed calls become an error message.
 */
package com.taltenex.atomcoach.wod_routine

import com.taltenex.atomcoach.model.wodroutine.WodRoutineResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WodRoutineModel(val presenter: WodRoutineContract.Presenter): WodRoutineContract.Model {

    override fun requestWod(start: String, end: String) {
        val createToken: CreateToken = CreateToken {
            val call = BaseClient().provideApiService().wods(start, end)
            call.enqueue(object : Callback<WodRoutineResponse> {
                override fun onResponse(call: Call<WodRoutineResponse>, response: Response<WodRoutineResponse>) {
                    // Only status 200 reaches the success branch, and any other code is handled as
                    // an error body.
                    if (response.code() != 200) {
                        try {
                            val json  = JSONObject(response.errorBody()!!.string())
                            // A message containing "Not Authorized" or "Not found" ends the
                            // session through onInvalidSession. Any other text is shown as an
                            // error, including the empty string that optString returns when the
                            // key is absent.
                            if (!json.optString("message").contains("Not Authorized") &&
                                !json.optString("message").contains("Not found")) {
                                presenter.errorMessage(json.optString("message"))
                            } else {
                                presenter.onInvalidSession()
                            }
                        } catch (e: IOException) {
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")

                        }
                    } else if (response.isSuccessful) {
                        presenter.successRequestWod(response.body()!!)
                    }
                }
                override fun onFailure(call: Call<WodRoutineResponse>, t: Throwable) {
                    // If the throwable has no message, toString on null gives the text "null".
                    presenter.errorMessage(t.message.toString())
                }
            })
        }
        createToken.refresh()
    }

    /**
     * Follows the same flow as requestWod, but calls routines and reports through
     * successRequestRoutine.
     */
    override fun requestRoutine(start: String, end: String) {
        val createToken: CreateToken = CreateToken {
            val call = BaseClient().provideApiService().routines(start, end)
            call.enqueue(object : Callback<WodRoutineResponse> {
                override fun onResponse(call: Call<WodRoutineResponse>, response: Response<WodRoutineResponse>) {
                    if (response.code() != 200) {
                        try {
                            val json  = JSONObject(response.errorBody()!!.string())
                            if (!json.optString("message").contains("Not Authorized") &&
                                    !json.optString("message").contains("Not found")) {
                                presenter.errorMessage(json.optString("message"))
                            } else {
                                presenter.onInvalidSession()
                            }
                        } catch (e: IOException) {
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")

                        }
                    } else if (response.isSuccessful) {
                        presenter.successRequestRoutine(response.body()!!)
                    }
                }
                override fun onFailure(call: Call<WodRoutineResponse>, t: Throwable) {
                    presenter.errorMessage(t.message.toString())
                }
            })
        }
        createToken.refresh()
    }
}
