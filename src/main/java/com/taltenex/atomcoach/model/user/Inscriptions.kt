/*
 * Holds one membership inscription with its id, description, start and end, and payment field.
 */
package com.taltenex.atomcoach.model.user

import com.google.gson.annotations.SerializedName

/**
 * The date-like fields stay raw strings, and SerializedName binds their snake_case keys.
 */
data class Inscriptions (
    @SerializedName("membership_id") var membershipId: Int,
    @SerializedName("membership_description") var membershipDescription: String,
    @SerializedName("start_at") var startAt: String,
    @SerializedName("end_at") var endAt: String,
    var id: Int,
    @SerializedName("paid_on") var paidOn: String
)
