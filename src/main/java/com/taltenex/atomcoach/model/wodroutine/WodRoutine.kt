/*
 * Holds one workout routine record as Gson reads or writes it. Properties with @SerializedName map
 * to snake_case JSON keys, and the rest map by their own names.
 */
package com.taltenex.atomcoach.model.wodroutine

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor. Gson uses that
 * constructor, so a key missing from the JSON keeps its default, such as "" or 0, and isWod stays
 * true. The properties are var, so callers can change a record after parsing.
 */
data class WodRoutine (
    @SerializedName("application_date")
    var applicationDate: String = "",
    var id : Int = 0,
    var title : String = "",
    var start : String = "",
    var end : String = "",
    @SerializedName("my_time")
    var myTime : Long = 0,
    var description : String = "",
    var body : String = "",
    @SerializedName("category_cd")
    var categoryCd : String = "",
    @SerializedName("as_prescribed")
    var asPrescribed : String = "",
    @SerializedName("personal_record")
    var personalRecord : String = "",
    @SerializedName("type_cronometer")
    var typeCronometer : String = "",
    @SerializedName("cronometer_description_cd")
    var cronometerDescriptionCd : String = "",
    var repetitions: String = "",
    @SerializedName("event_cd")
    var eventCd : String = "",
    var note : String = "",
    var rx : Boolean = false,
    @SerializedName("member_id")
    var memberId : Int = 0,
    var visibility : String = "",
    @SerializedName("visibility_at")
    var visibilityAt : String = "",
    @SerializedName("branch_id")
    var branchId : String = "",
    var date : String = "",
    var time : Long = 0,
    @SerializedName("created_at")
    var createdAt : String = "",
    @SerializedName("updated_at")
    var updatedAt : String = "",
    var category : String = "",
    @SerializedName("coach_id")
    var coachId : Int = 0,

    var isWod: Boolean = true,
)
