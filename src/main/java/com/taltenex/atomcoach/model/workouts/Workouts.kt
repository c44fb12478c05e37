/*
 * Holds one workout entry as Gson reads it from the "workouts" array of WorkoutResponse. Keys with
 * underscores are bound through @SerializedName, while unannotated properties such as id, title or
 * repetitions match JSON keys of the same name. Dates and times stay as plain strings, so any
 * parsing happens wherever they are read.
 */
package com.taltenex.atomcoach.model.workouts

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable var, so a parsed entry can be changed in place after Gson fills it.
 */
data class  Workouts(
    @SerializedName("application_date") var applicationDate : String,
    var id                 : Int,
    var title              : String,
    var start              : String,
    var end                : String,
    @SerializedName("my_time") var myTime : Int,
    var description        : String,
    var body               : String,
    @SerializedName( "category_cd"                  ) var categoryCd                  : String,
    @SerializedName( "as_prescribed"                ) var asPrescribed                : Boolean,
    @SerializedName( "personal_record"              ) var personalRecord              : Boolean,
    @SerializedName( "type_cronometer"              ) var typeCronometer              : String,
    @SerializedName( "cronometer_description_cd"    ) var cronometerDescription_cd    : String,
    var repetitions        : Int,
    @SerializedName( "event_cd"                     ) var eventCd                     : String,
    var note               : String,
    var rx                 : Boolean,
    @SerializedName( "member_id"                    ) var memberId                    : Int,
    var visibility         : String,
    @SerializedName( "visibility_at"                ) var visibilityAt                : String,
    @SerializedName( "branch_id"                    ) var branchId                    : String


)
