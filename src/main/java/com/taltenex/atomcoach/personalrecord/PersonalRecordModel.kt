/*
 * Loads the workout sessions for one id and reports them, or an error, to the presenter.
 * requestWorkoutsSessionsResponse builds the Retrofit call inside a block passed to CreateToken
 * and calls refresh() on it last. The asynchronous callback sorts the reply into success, invalid
 * session or error text. Unlike the partners request, it keeps no record of the latest request, so
 * every response that arrives is delivered, even after another request for a different id has been
 * made.
 */
package com.taltenex.atomcoach.personalrecord

import com.taltenex.atomcoach.model.personalrecord.WorkoutsSessionsResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonalRecordModel(val presenter: PersonalRecordsContract.Presenter) : PersonalRecordsContract.Model {

    override fun requestWorkoutsSessionsResponse(id:String) {
        val createToken = CreateToken {
            val call = BaseClient().provideApiService()
                .workoutsSessions(id)
            call.enqueue(object : Callback<WorkoutsSessionsResponse> {
                override fun onResponse(
                    call: Call<WorkoutsSessionsResponse>,
                    response: Response<WorkoutsSessionsResponse>
                ) {
                    // Any code other than 200 reads the error body as JSON; if reading or parsing
                    // fails, the fixed text "error response" is reported instead.
                    if (response.code() != 200){
                        try {
                            val responseError = response.errorBody()!!.string()
                            val responseJO = JSONObject(responseError)
                            when {
                                // A message containing either "Not Authorized" or "Not found" ends
                                // the session. Other messages go to errorMessage, and the message
                                // is empty when the key is absent.
                                responseJO.optString("message").contains("Not Authorized") -> {
                                    presenter.onInvalidSession()
                                }
                                responseJO.optString("message").contains("Not found") -> {
                                    presenter.onInvalidSession()
                                }
                                else -> {
                                    presenter.errorMessage(responseJO.optString("message"))
                                }
                            }
                        } catch (e: IOException){
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")
                        }

                    }  else {
                        // Reached only for code 200, which isSuccessful always accepts, so the
                        // body is passed on with !!.
                        if (response.isSuccessful){
                            presenter.successRequestWorkoutsSessionsResponse(response.body()!!)
                        }
                    }
                }

                override fun onFailure(call: Call<WorkoutsSessionsResponse>, t: Throwable) {
                    presenter.errorMessage(t.message.toString())
                }

            })
        }
        createToken.refresh()
    }
}
