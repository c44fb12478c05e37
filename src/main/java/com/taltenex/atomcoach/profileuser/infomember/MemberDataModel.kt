/*
 * Fetches one member by id from the API and turns the outcome into presenter calls. A 200 reply
 * goes to successRequestMember. An error body whose message names an authorization or not-found
 * failure goes to onInvalidSession. Any other error, including a network failure, goes to
 * errorMessage. The request is built inside the block given to CreateToken, and refresh() is
 * called on that object afterwards.
 */
package com.taltenex.atomcoach.profileuser.infomember

import com.taltenex.atomcoach.model.user.MemberResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberDataModel(
    val presenter: MemberDataContract.Presenter
) : MemberDataContract.Model {

    override fun requestMember(id: String) {
        val auth = CreateToken {
            val call =
                BaseClient().provideApiService().showMember(id)

            call.enqueue(object : Callback<MemberResponse> {
                override fun onResponse(
                    call: Call<MemberResponse>,
                    response: Response<MemberResponse>
                ) {
                    // Any status other than 200, including other 2xx codes, is read as a JSON
                    // error body. For example, {"message":"Not Authorized"} ends the session,
                    // {"message":"Bad id"} reports "Bad id", and a body without a message key
                    // reports an empty string.
                    if (response.code() != 200) {
                        try {
                            val errorBody = response.errorBody()!!.string()
                            val jsonObject = JSONObject(errorBody)

                            when {
                                jsonObject.optString("message")
                                    .contains("Not Authorized") -> presenter.onInvalidSession()
                                jsonObject.optString("message").contains("Not found") -> presenter.onInvalidSession()
                                else -> presenter.errorMessage(jsonObject.optString("message"))
                            }
                        } catch (e: IOException) {
                            // An error body that cannot be read or is not JSON falls back to one
                            // generic message.
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")
                        }

                    } else {
                        if (response.isSuccessful) {
                            presenter.successRequestMember(response.body()!!)
                        }
                    }
                }

                override fun onFailure(
                    call: Call<MemberResponse>,
                    t: Throwable
                ) {
                    // A throwable with a null message is passed on as the text "null" through
                    // toString().
                    presenter.errorMessage(t.message.toString())
                }
            })
        }
        auth.refresh()
    }
}
