/*
 * Holds a membership parsed by Gson, with SerializedName mapping snake_case JSON keys onto
 * camelCase properties; no field has a default.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

data class MembershipClasse(
    var id: Int,
    var description: String,
    @SerializedName("is_active")
    var isActive: Boolean,
    @SerializedName("schedule_type_cd")
    var scheduleTypeCd: String,
    @SerializedName("is_trial")
    var isTrial: Boolean
)
