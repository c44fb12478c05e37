/*
 * Requests a user's personal WOD history from the API and reports the outcome to the presenter.
 * The Retrofit call is built and enqueued inside the block given to CreateToken, on which
 * refresh() is then called. The callback passes a 200 response body to successRequestHistoryWods,
 * treats an authorization or not-found error message as an invalid session, and sends other
 * failures to errorMessage as text.
 */
package com.taltenex.atomcoach.wod.historywod

import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class HistoryWodModel(val presenter: HistoryWodContract.Presenter) : HistoryWodContract.Model {

    override fun requestHistoryWods(id: String){

        CreateToken {

            val call = BaseClient().provideApiService().personalWods(id)

            call.enqueue(
                object : Callback<PersonalWodResponse> {

                    override fun onFailure(call: Call<PersonalWodResponse>, t: Throwable) {
                        // Transport failures such as a lost connection land here; a null throwable
                        // message becomes the text "null".
                        presenter.errorMessage(t.message.toString())
                    }

                    override fun onResponse(call: Call<PersonalWodResponse>, response: Response<PersonalWodResponse>) {
                        val code = response.code()
                        if (code != 200) {
                            try {
                                val jsonObject = JSONObject(response.errorBody()!!.string())
                                // Either phrase anywhere in the error message counts as an invalid
                                // session rather than an error to display.
                                if (jsonObject.optString("message").contains("Not Authorized") || jsonObject.optString("message").contains("Not found")) {
                                    presenter.onInvalidSession()
                                } else {
                                    presenter.errorMessage(jsonObject.optString("message"))
                                }
                            } catch (e: IOException) {
                                // An unreadable or non-JSON error body falls back to this fixed
                                // message.
                                presenter.errorMessage("error response")
                            } catch (e: JSONException) {
                                presenter.errorMessage("error response")
                            }
                        } else {
                            if (response.isSuccessful) {
                                presenter.successRequestHistoryWods(response.body()!!)
                            }
                        }
                    }
                })
        }.refresh()
    }

}
