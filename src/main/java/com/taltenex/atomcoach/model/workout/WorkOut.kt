/*
 * Holds one workout as Gson reads or writes it. SerializedName maps the snake_case JSON keys onto
 * these properties, and every property is nullable, so a key absent from the JSON leaves its
 * property null.
 */
package com.taltenex.atomcoach.model.workout

import com.google.gson.annotations.SerializedName

data class WorkOut(
    var description: String?,
    @SerializedName("category_cd")
    var categoryCd: String?,
    @SerializedName("branch_id")
    var branchId: Int?,
    var body: String?,
    var note: String?,
    @SerializedName("event_cd")
    var eventCd: String?,
    @SerializedName("application_date")
    var applicationDate: String?,
    @SerializedName("type_cronometer")
    var typeCronometer: String?,
    @SerializedName("cronometer_description_cd")
    var cronometerDescription_cd:String?,
    var repetitions: Int?,
    var minutes: Int?,
    var seconds: Int?,
    @SerializedName("send_notification")
    var sendNotification: Boolean?,
    var visibility: String?,
    @SerializedName("visibility_at")
        var visibilityAt: String?
) {

    /**
     * The no-argument form leaves all fifteen properties null except sendNotification, which
     * starts as false, so a blank workout can be filled in one property at a time.
     */
    constructor(  ) : this(null, null, null, null, null, null, null,null,null ,null,null,null,false,null,null)
}
