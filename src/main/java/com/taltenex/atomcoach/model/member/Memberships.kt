/*
 * Holds a membership's start and end values, duration and member id, read from snake_case JSON
 * keys.
 */
package com.taltenex.atomcoach.model.member

import com.google.gson.annotations.SerializedName

data class Memberships(
    @SerializedName("start_at") var startAt: String,
    @SerializedName("end_at") var endAt: String,
    var id: Int,
    var duration: String,
    @SerializedName("member_id") var memberId: Int
)
