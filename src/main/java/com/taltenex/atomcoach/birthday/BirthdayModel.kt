/*
 * Performs the birthday request over Retrofit and reports the outcome to the presenter. The call
 * is built inside a block handed to CreateToken, so nothing is sent until CreateToken runs that
 * block. A 200 reply goes to successRequestBirthday. Any other status is parsed as a JSON error
 * body and routed to onInvalidSession or errorMessage, and a transport failure goes to
 * errorMessage.
 */
package com.taltenex.atomcoach.birthday

import com.taltenex.atomcoach.model.bithday.BirthdayResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BirthdayModel(val presenter: BirthdayContract.Presenter) : BirthdayContract.Model {
    override fun requestBirthday(branchId: Int, month: String, dateStart: String, dateEnd: String) {

        val refreshToken = CreateToken {
            var finalBranch = branchId.toString()
            // A branchId of 0 is sent as an empty string rather than "0".
            if (branchId == 0)
                finalBranch = ""

            val callBirthday = BaseClient().provideApiService().birthday(finalBranch, month, dateStart, dateEnd)!!
            callBirthday.enqueue(object : Callback<BirthdayResponse> {

                override fun onResponse(call: Call<BirthdayResponse>, response: Response<BirthdayResponse>) {
                    // Every status other than 200 takes this path, including other 2xx codes such
                    // as 201. The isSuccessful check below is therefore only reached with 200.
                    if (response.code() != 200) {
                        try {
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            // optString yields "" when the key is absent, so a body without a
                            // message falls through to errorMessage with empty text.
                            if (jsonObject.optString("message").contains("Not Authorized") || jsonObject.optString("message").contains(
                                    "Not found")
                            ) {
                                presenter.onInvalidSession()
                            } else {
                                presenter.errorMessage(jsonObject.optString("message"))
                            }

                        } catch (ex: IOException) {
                            presenter.errorMessage("error response")
                        } catch (ex: JSONException) {
                            presenter.errorMessage("error response")
                        }
                        return
                    }

                    if (response.isSuccessful) {
                        val body = response.body()!!
                        presenter.successRequestBirthday(body)
                    }
                }

                override fun onFailure(call: Call<BirthdayResponse>, t: Throwable) {

                    // A Throwable with no message produces the text "null" here.
                    presenter.errorMessage(t.message.toString())
                }
            })
        }
        refreshToken.refresh()
    }
}
