package com.taltenex.atomcoach.model.wod

import com.google.gson.annotations.SerializedName

/**
 * Gson bypasses this constructor, so absent keys leave null in non-null fields.
 */
data class PersonalWod(
    @SerializedName("application_date")
    var applicationDate: String,
    var id: Int,
    var title: String,
    var start: String,
    var end: String,
    @SerializedName("my_time")
    var myTime: Long,
    var description: String,
    var body: String,
    @SerializedName("category_cd")
    var categoryCd: String,
    @SerializedName("as_prescribed")
    var asPrescribed: String,
    @SerializedName("personal_record")
    var personalRecord: String,
    @SerializedName("type_cronometer")
    var typeCronometer: String,
    @SerializedName("cronometer_description_cd")
    var cronometerDescriptionCd: String,
    var repetitions: String,
    @SerializedName("event_cd")
    var eventCd: String,
    var note: String,
    var rx: Boolean,
    @SerializedName("member_id")
    var memberId: Int,
    var visibility: String,
    @SerializedName("visibility_at")
    var visibilityAt: String,
    @SerializedName("branch_id")
    var branchId: String,
)
