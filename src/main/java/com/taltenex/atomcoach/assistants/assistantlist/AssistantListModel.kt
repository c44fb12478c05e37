/*
 * Sends the two network requests of the assistant list screen and turns each reply into a
 * presenter call. Each request is built inside a block handed to CreateToken, whose refresh() is
 * then called, and is sent asynchronously through a service from BaseClient. Both methods sort
 * replies the same way. A successful reply goes to the matching success method. An error body
 * whose message mentions "Not Authorized" or "Not found" goes to onInvalidSession, and any other
 * failure goes to errorMessage.
 */
package com.taltenex.atomcoach.assistants.assistantlist

import com.taltenex.atomcoach.model.classes.FitnessClassResponse
import com.taltenex.atomcoach.model.reservations.Reservation
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssistantListModel(val presenter: AssistantListContract.Presenter) :
    AssistantListContract.Model {
    /**
     * The id is sent as text, so 42 goes out as "42". On success the parsed FitnessClassResponse
     * reaches the presenter unchanged.
     */
    override fun requestAssistant(id: Int) {
        CreateToken {
            val apiService = BaseClient().provideApiService()

            val call = apiService.assistanList(id.toString())
            call.enqueue(object : Callback<FitnessClassResponse> {
                override fun onResponse(
                    call: Call<FitnessClassResponse>,
                    response: Response<FitnessClassResponse>
                ) {

                    // Any 2xx code counts as success; other codes go down the error path.
                    if (!response.isSuccessful) {
                        try {
                            // The error body is read as a JSON object. Reading it can throw
                            // IOException and parsing it can throw JSONException; both are caught
                            // below and reported as the fixed text "error response".
                            val jObjError = JSONObject(response.errorBody()!!.string())

                            // This is a case-sensitive substring match on the message field. Any
                            // message that contains either phrase, even inside a longer text, goes
                            // to onInvalidSession instead of being shown.
                            if (jObjError.optString("message")
                                    .contains("Not Authorized") || jObjError.optString("message")
                                    .contains("Not found")
                            ) {
                                presenter.onInvalidSession()
                            } else {
                                presenter.errorMessage(jObjError.optString("message"))
                            }


                        } catch (e: IOException) {

                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {

                            presenter.errorMessage("error response")
                        }
                    } else if (response.isSuccessful) {
                        // A successful response must carry a body, or this throws.
                        presenter.successRequestAssistant(response.body()!!)

                    }

                }

                override fun onFailure(call: Call<FitnessClassResponse>, t: Throwable) {
                    // A failure with no message is reported as the text "null", because calling
                    // toString on a null String gives that.
                    presenter.errorMessage(t.message.toString())
                }
            })


        }.refresh()
    }

    /**
     * Posts the reservation as the request body. The reply is read only as a raw ResponseBody, and
     * only its error part is ever parsed.
     */
    override fun requestConfirmation(reservation: Reservation) {
        CreateToken {
            val apiService = BaseClient().provideApiService()

            val call =  apiService.confrimation(reservation)
            call.enqueue(object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {

                    if (!response.isSuccessful) {
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())

                            if (jObjError.optString("message")
                                    .contains("Not Authorized") || jObjError.optString("message")
                                    .contains("Not found")
                            ) {
                                presenter.onInvalidSession()
                            } else {
                                presenter.errorMessage(jObjError.optString("message"))
                            }


                        } catch (e: IOException) {

                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {

                            presenter.errorMessage("error response")
                        }
                    } else if (response.isSuccessful) {
                        // The success body is never read; success carries no data.
                        presenter.successRequestConfirmation(null)

                    }

                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    presenter.errorMessage(t.message.toString())
                }
            })
        }.refresh()
    }
}
