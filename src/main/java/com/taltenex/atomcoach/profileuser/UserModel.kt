/*
 * Fetches a member's record, personal wods and payments over the network and reports each outcome
 * to the presenter. Each request first runs a token refresh through CreateToken. Only when that
 * callback reports success does it build an API service and enqueue the Retrofit call; otherwise
 * it ends as an invalid session. All three methods handle responses the same way: a 200 body goes
 * to the matching success callback, and an error body's message chooses between an invalid session
 * and a shown error. Transport failures also become error messages. The class keeps no state
 * besides the presenter reference.
 */
package com.taltenex.atomcoach.profileuser

import com.taltenex.atomcoach.model.payment.PaymentResponse
import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.model.wod.PersonalWodResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserModel(val presenter: UserContract.Presenter) : UserContract.Model {


    override fun requestMember(id: String) {
        // The API call is built only inside this callback, and only when its refreshed flag is
        // true. The refresh() call on the closing line is what starts this process.
        CreateToken { refreshed ->
            if (refreshed) {

                // A new BaseClient is made for each request, so the service is obtained after the
                // token refresh rather than held in a field.
                val call = BaseClient().provideApiService().showMember(id)

                call.enqueue(object : Callback<MemberResponse> {
                    // Network or conversion failures arrive here. t.message may be null, and
                    // Kotlin's toString() on a null String? gives the text "null", which is then
                    // passed on as the error.
                    override  fun onFailure(call: Call<MemberResponse>, t:Throwable) {
                        presenter.errorMessage(t.message.toString())
                    }

                    override  fun onResponse(call: Call<MemberResponse>, response: Response<MemberResponse>) {
                        when {
                            // Only status 200 counts as success. Any other code is handled as an
                            // error body in the else branch.
                            response.code() == 200 -> {
                                if (response.isSuccessful) {
                                    // The body is asserted non-null. The presenter then hides
                                    // progress and hands the body to the view.
                                    presenter.successRequestMember(response.body()!!)
                                }
                            }
                            else -> {
                                try {
                                    // Reading errorBody().string() can throw IOException, and a
                                    // body that isn't JSON throws JSONException. Both are caught
                                    // below and reported as the same generic text.
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    // This is a substring match on the server's message. For
                                    // example, {"message":"Not found"}, or any message containing
                                    // "Not Authorized", ends the session. A body like
                                    // {"message":"Plan expired"} is passed to the view as it is.
                                    if(jObjError.optString("message").contains("Not Authorized")||jObjError.optString("message").contains("Not found")){
                                        presenter.onInvalidSession()
                                    } else {
                                        presenter.errorMessage(jObjError.optString("message"))
                                    }
                                } catch (e: IOException) {
                                    presenter.errorMessage("error response")
                                } catch (e: JSONException) {
                                    presenter.errorMessage("error response")
                                }
                            }
                        }
                    }

                })

            } else {
                // If the refresh fails, the request is never sent. The presenter still hides the
                // progress it showed before calling the model.
                presenter.onInvalidSession()
            }
        }.refresh()
    }

    /**
     * This follows the same token-refresh and response handling as requestMember, calling the
     * personal wods endpoint for the given member id.
     */
    override fun requestPersonalWods(memberId: String) {
        CreateToken { refreshed ->
            if (refreshed) {

                val call = BaseClient().provideApiService().personalWods(memberId)

                call.enqueue(object : Callback<PersonalWodResponse> {
                    override  fun onFailure(call: Call<PersonalWodResponse>, t: Throwable) {
                        presenter.errorMessage(t.message.toString())
                    }

                    override  fun onResponse(call: Call<PersonalWodResponse>, response: Response<PersonalWodResponse>) {
                        when {
                            response.code() == 200 -> {
                                if (response.isSuccessful) {
                                    presenter.successRequestPersonalWods(response.body()!!)
                                }
                            }
                            else -> {
                                try {
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    if(jObjError.optString("message").contains("Not Authorized")||jObjError.optString("message").contains("Not found")){
                                        presenter.onInvalidSession()
                                    } else {
                                        presenter.errorMessage(jObjError.optString("message"))
                                    }
                                } catch (e: IOException) {
                                    presenter.errorMessage("error response")
                                } catch (e: JSONException) {
                                    presenter.errorMessage("error response")
                                }
                            }
                        }
                    }

                })

            } else {
                presenter.onInvalidSession()
            }
        }.refresh()
    }

    /**
     * This follows the same flow as requestMember for the payments endpoint. A 200 body goes to
     * successRequestPayments.
     */
    override fun requestPayments(id: String) {
        CreateToken { refreshed ->
            if (refreshed) {

                val call = BaseClient().provideApiService().payments(id)

                call.enqueue(object : Callback<PaymentResponse> {
                    override  fun onFailure(call: Call<PaymentResponse>, t: Throwable) {
                        presenter.errorMessage(t.message.toString())
                    }

                    override  fun onResponse(call: Call<PaymentResponse>, response: Response<PaymentResponse>) {
                        when {
                            response.code() == 200 -> {
                                if (response.isSuccessful) {
                                    presenter.successRequestPayments(response.body()!!)
                                }
                            }
                            else -> {
                                try {
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    if(jObjError.optString("message").contains("Not Authorized")||jObjError.optString("message").contains("Not found")){
                                        presenter.onInvalidSession()
                                    } else {
                                        presenter.errorMessage(jObjError.optString("message"))
                                    }
                                } catch (e: IOException) {
                                    presenter.errorMessage("error response")
                                } catch (e: JSONException) {
                                    presenter.errorMessage("error response")
                                }
                            }
                        }
                    }

                })

            } else {
                presenter.onInvalidSession()
            }
        }.refresh()
    }
}
