/*
 * Holds one branch record that Gson fills from JSON. Fields marked @SerializedName read snake_case
 * keys, and every other field binds to the key spelled exactly like the property.
 */
package com.taltenex.atomcoach.model.coach

import com.google.gson.annotations.SerializedName

data class Branch (
    var id: Int,
    var name: String,
    var address: String,
    var phone: String,
    var state: String,
    var colony: String,
    var zip: String,
    var city: String,
    var borough: String,
    @SerializedName("coach_id")
    var coachId: String,
    var latitude: String,
    var longitude: String,
    var schedule: String,
    var status: String,
    var type: String,
    var timezone: String,
    @SerializedName("tolerance_to_reserve_class")
    var toleranceReserveClass: Int,
    @SerializedName("tolerance_to_cancel_class")
    var toleranceCancelClass: Int,
    @SerializedName("days_to_disable_member")
    var daysDisableMember: Int,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("updated_at")
    var updatedAt: String
)
