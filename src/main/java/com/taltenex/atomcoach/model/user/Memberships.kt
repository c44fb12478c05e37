/*
 * Gson maps one membership record from JSON, with each SerializedName binding a snake_case key; id
 * and duration use their own names.
 */
package com.taltenex.atomcoach.model.user

import com.google.gson.annotations.SerializedName

/**
 * Dates, id and price fields stay raw strings, unparsed and unvalidated here.
 */
data class Memberships(
    @SerializedName("membership_id")
    var membershipId: Int,
    @SerializedName("membership_description")
    var membershipDescription: String,
    @SerializedName("start_at")
    var startAt: String,
    @SerializedName("end_at")
    var endAt: String,
    var id: String,
    var duration: String,
    @SerializedName("paid_on")
    var paidOn: String,
    @SerializedName("available_fitness_classes")
    var availableFitnessClasses: Int)
