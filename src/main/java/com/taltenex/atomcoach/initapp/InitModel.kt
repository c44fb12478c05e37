/*
 * Fetches the current user's session with the API profile call once CreateToken hands its callback
 * a true result, and turns every outcome into a presenter callback. A false result from
 * CreateToken counts as an invalid session, the same as a rejection from the server.
 */
package com.taltenex.atomcoach.initapp

import com.taltenex.atomcoach.model.coach.SessionResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InitModel(
    val presenter: InitContract.Presenter
) : InitContract.Model {
    override fun requestUser() {
        val token = CreateToken {
            if (it) {
                val call = BaseClient().provideApiService().profile()!!
                call.enqueue(object : Callback<SessionResponse> {
                    override fun onResponse(
                        call: Call<SessionResponse>,
                        response: Response<SessionResponse>
                    ) {
                        // For a non-200 status the error body is read as JSON. If its "message"
                        // contains one of the three phrases, for example "Token expired", the
                        // session counts as invalid; any other message is passed on as it is.
                        if (response.code() != 200) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                if (jsonObject.optString("message")?.contains("Not Authorized") == true
                                    || jsonObject.optString("message")?.contains("Not found") == true
                                    || jsonObject.optString("message")?.contains("expired") == true
                                ) {
                                    presenter.onInvalidSession()
                                } else {
                                    presenter.errorMessage(jsonObject.optString("message").toString())
                                }
                            } catch (e: IOException) {
                                // An IOException while reading the error body and a JSONException
                                // on a body that is not JSON both produce the same generic text.
                                presenter.errorMessage("error response")
                            } catch (e: JSONException) {
                                presenter.errorMessage("error response")
                            }
                        } else {
                            if (response.isSuccessful) {
                                presenter.successRequest(response.body()!!.session)
                            }
                        }
                    }

                    override fun onFailure(call: Call<SessionResponse>, t: Throwable) {
                        // A transport failure passes on the throwable's message, or the text
                        // "null" when it has none.
                        presenter.errorMessage(message = t.message.toString())
                    }
                })
            } else {
                // Without a token the profile call is never made.
                presenter.onInvalidSession()
            }
        }

        token.refresh()
    }
}
