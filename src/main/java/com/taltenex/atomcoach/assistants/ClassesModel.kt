/*
 * Requests classes for a branch and date range and reports the outcome to the presenter. The call
 * is built inside a block given to CreateToken, and refresh() is then called on that token object.
 * A successful response goes to successRequestClasses. An error body is read as JSON, and its
 * "message" either signals an invalid session or is passed to errorMessage. Transport failures
 * pass the throwable's message to errorMessage.
 */
package com.taltenex.atomcoach.assistants

import com.taltenex.atomcoach.model.classes.ClassesResponse
import com.taltenex.atomcoach.network.CreateToken
import com.taltenex.atomcoach.util.BaseClient

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClassesModel(val presenter: ClassesContract.Presenter) : ClassesContract.Model {

    override fun requestClasses(
        branchId: Int,
        dateStart: String,
        dateEnd: String
    ) {
        val tokenModel = CreateToken {
            // Branch 0 is sent as an empty string; any other id is sent as its digits, e.g. 12 as
            // "12".
            val branchString = if(branchId == 0 ) "" else branchId.toString()
            // enqueue runs the call asynchronously, and one of the two callbacks below reports the
            // outcome.
            BaseClient().provideApiService().classes(branchString,dateStart,dateEnd).enqueue(object :
                Callback<ClassesResponse> {
                override fun onResponse(
                    call: Call<ClassesResponse>,
                    response: Response<ClassesResponse>
                ) {
                    // Any 2xx code counts as success; every other code is parsed as an error body.
                    if (response.isSuccessful) {
                        if (response.isSuccessful) {
                            presenter.successRequestClasses(response.body()!!)
                        }
                    } else {
                        try {
                            val stringResponse = response.errorBody()!!.string()

                            val errResponse = JSONObject(stringResponse)
                            // A substring match, e.g. {"message":"Not found"} leads to
                            // onInvalidSession; a missing message reads as "" and goes to
                            // errorMessage.
                            if (errResponse.optString("message").contains("Not Authorized") || errResponse.optString(
                                    "message"
                                ).contains("Not found")
                            ) {
                                presenter.onInvalidSession()
                            } else {
                                presenter.errorMessage(
                                    errResponse.optString("message")
                                )
                            }
                        } catch (e: IOException) {
                            // Reached when the error body cannot be read or is not JSON.
                            presenter.errorMessage("error response")
                        } catch (e: JSONException) {
                            presenter.errorMessage("error response")
                        }
                    }
                }

                override fun onFailure(call: Call<ClassesResponse>, t: Throwable) {
                    // A throwable without a message is passed on as the text "null".
                    presenter.errorMessage(t.message.toString())
                }
            })
        }
        tokenModel.refresh()
    }
}
