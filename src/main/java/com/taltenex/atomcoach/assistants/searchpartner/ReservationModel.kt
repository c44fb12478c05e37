/*
 * Sends reservation and confirmation requests to the API service and turns each reply into a call
 * on the presenter. Each request is enqueued inside the block passed to CreateToken, and refresh()
 * is called on the result. The reply comes back asynchronously through a Retrofit Callback. A
 * non-2xx reply is parsed as JSON: a message containing "Not Authorized" or "Not found" leads to
 * onInvalidSession, any other message is passed on as error text, and an unreadable body becomes
 * the fixed text "error response".
 */
package com.taltenex.atomcoach.assistants.searchpartner

import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.model.reservations.ReservationResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReservationModel(val presenter: ReservationContract.Presenter) : ReservationContract.Model {

    override fun requestReservation(reservation: Reservation) {
        CreateToken {
            // The !! throws if reservation() returns no Call.
            BaseClient().provideApiService().reservation(reservation)!!
                .enqueue(object : Callback<ReservationResponse> {
                    override fun onResponse(
                        call: Call<ReservationResponse>,
                        response: Response<ReservationResponse>
                    ) {
                        // Any status other than 2xx goes down the error path. The error body is
                        // expected to be JSON with a "message" field.
                        if (!response.isSuccessful) {
                            try {
                                // string() reads the error body and can throw IOException, which
                                // is caught below with JSONException. A null errorBody would throw
                                // past both catches.
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                // optString returns an empty string when the key is absent, so a
                                // body with no "message" goes to errorMessage with empty text.
                                if (jsonObject.optString("message")
                                        .contains("Not Authorized") || jsonObject.optString("message")
                                        .contains("Not found")
                                ) {
                                    presenter.onInvalidSession()
                                } else {
                                    presenter.errorMessage(jsonObject.optString("message"))
                                }
                            } catch (e: IOException) {
                                presenter.errorMessage("error response")
                            } catch (e: JSONException) {
                                presenter.errorMessage("error response")
                            }
                        } else {
                            if (response.isSuccessful) {
                                // A successful response must carry a body; an empty one throws here.
                                presenter.successRequestReservation(response.body()!!)
                            }
                        }
                    }

                    override fun onFailure(call: Call<ReservationResponse>, t: Throwable) {
                        // This handles failures where no HTTP reply arrived. A null message turns
                        // into the text "null" through toString().
                        presenter.errorMessage(t.message.toString())
                    }
                })
        }.refresh()
    }

    override fun requestConfirmation(reservation: Reservation) {
        CreateToken {
            // Builds the confirmation request in the same way, but reads the reply as a raw
            // ResponseBody rather than a ReservationResponse.
            BaseClient().provideApiService().confrimation(reservation)!!
                .enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(
                        call: Call<ResponseBody>,
                        response: Response<ResponseBody>
                    ) {
                        // Error replies are sorted by the same message checks as in
                        // requestReservation.
                        if (!response.isSuccessful) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                if (jsonObject.optString("message")
                                        .contains("Not Authorized") || jsonObject.optString("message")
                                        .contains("Not found")
                                ) {
                                    presenter.onInvalidSession()
                                } else {
                                    presenter.errorMessage(jsonObject.optString("message"))
                                }
                            } catch (e: IOException) {
                                presenter.errorMessage("error response")
                            } catch (e: JSONException) {
                                presenter.errorMessage("error response")
                            }
                        } else {
                            if (response.isSuccessful) {
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        presenter.errorMessage(t.message.toString())
                    }
                })
        }.refresh()
    }

}
