/*
 * Workout with nullable fields; applicationDate is read from application_date.
 */
package com.taltenex.atomcoach.model.personalrecord

import com.google.gson.annotations.SerializedName

data class Workout (

    @SerializedName("application_date")
    var applicationDate: String?,
    var id: Int?,
    var description: String?

)
