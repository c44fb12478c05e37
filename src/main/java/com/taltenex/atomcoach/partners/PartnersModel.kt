/*
 * Fetches a page of members for a MemberFilter and reports the result to the presenter.
 * requestPartners first records the filter as the latest one. It then builds a Retrofit call from
 * the filter's fields inside a block passed to CreateToken, and calls refresh() on that object
 * last. The asynchronous callback drops a response whose filter is no longer the latest, turns
 * error bodies into an invalid-session signal or an error message, and passes a 200 body to
 * successRequestPartners.
 */
package com.taltenex.atomcoach.partners

import com.taltenex.atomcoach.model.member.MemberFilter
import com.taltenex.atomcoach.model.member.MemberResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PartnersModel(val presenter: PartnersContract.Presenter): PartnersContract.Model {

    // The filter of the latest request; answers for an earlier filter are dropped.
    private var latest: MemberFilter? = null

    override fun requestPartners(memberFilter: MemberFilter) {
        latest = memberFilter
        val createToken = CreateToken {
            // This writes to the caller's filter object, so the ascending direction stays on it
            // after the call.
            memberFilter.sortDirection = "asc"
            val call = BaseClient().provideApiService()
                .members(memberFilter.branchId,memberFilter.state,memberFilter.membershipId,memberFilter.sortBy,
                    memberFilter.sortDirection,memberFilter.page,memberFilter.filter)
            call.enqueue(object : Callback<MemberResponse>{
                override fun onResponse(
                    call: Call<MemberResponse>,
                    response: Response<MemberResponse>
                ) {
                    // Compared by reference: if A is requested and then B, A's late response is
                    // dropped, but reusing one filter object for two requests lets both responses
                    // through.
                    if (memberFilter !== latest) return
                    if (response.code() != 200){
                        try {
                            val responseError = response.errorBody()!!.string()
                            val responseJO = JSONObject(responseError)
                            // A message containing "Not Authorized" or "Not found" counts as a
                            // lost session. Any other message is passed on as it is, including the
                            // empty text optString returns when the key is absent.
                            when {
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
                        } catch (e:IOException){
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")
                        }

                    } else {
                        if (response.isSuccessful){
                            presenter.successRequestPartners(response.body()!!)
                        }
                    }
                }

                override fun onFailure(call: Call<MemberResponse>, t: Throwable) {
                    // A Throwable whose message is null is reported as the text "null".
                    presenter.errorMessage(t.message.toString())
                }

            })
        }
        createToken.refresh()
    }
}
