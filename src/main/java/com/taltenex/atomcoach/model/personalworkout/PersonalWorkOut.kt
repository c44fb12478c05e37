/*
 * Maps a personal workout entry to and from JSON with Gson, where snake_case keys such as
 * member_id or category_cd bind to camelCase properties via SerializedName and other keys match
 * property names directly. Every property is nullable and mutable, so a payload missing fields
 * still maps and values can be set after construction.
 */
package com.taltenex.atomcoach.model.personalworkout

import com.google.gson.annotations.SerializedName

data class PersonalWorkOut(
    @SerializedName("member_id") var memberId: Int?,
    var description: String?,
    var body: String?,
    var note: String?,
    @SerializedName("event_cd") var eventCd: String?,
    @SerializedName("application_date") var applicationDate: String?,
    @SerializedName("type_cronometer") var typeCronometer: String?,
    @SerializedName("cronometer_description_cd") var cronometerDescription_cd: String?,
    var repetitions: Int?,
    var minutes: Int?,
    var seconds: Int?,
    @SerializedName("send_notification") var sendNotification: Boolean?,
    var visibility: String?,
    @SerializedName("visibility_at") var visibilityAt: String?,
    @SerializedName("category_cd") var categoryCd: String?,
    @SerializedName("branch_id") var branchId: Int?,
    var hour: String?
) {
    /**
     * The no-argument constructor passes null for every parameter except sendNotification, which
     * starts as false.
     */
    constructor(): this(null,
        null, null, null,
        null,null, null,
        null, null,null,null,
        false, null, null,null,
        null, null)
}
