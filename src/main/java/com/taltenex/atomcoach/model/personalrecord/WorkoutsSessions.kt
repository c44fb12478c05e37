/*
 * Holds one workout session record parsed by Gson. Snake_case JSON keys bind through
 * @SerializedName, and other fields bind by name. Every field is a nullable var, so callers must
 * null-check.
 */
package com.taltenex.atomcoach.model.personalrecord

import com.google.gson.annotations.SerializedName

/**
 * Backticks let the keyword `private` serve as a field name; nested JSON objects fill member and
 * workout.
 */
data class WorkoutsSessions(

    @SerializedName("application_date")
    var applicationDate: String?,

    var id: Int?,

    @SerializedName("workout_id")
    var workoutId: Int?,

    @SerializedName("as_prescribed")
    var asPrescribed: Boolean?,

    @SerializedName("personal_record")
    var personalRecord: Boolean?,

    var time: Int?,

    var score: Int?,

    var repetition: Int?,

    var round: Int?,

    var `private`: Boolean?,

    @SerializedName("max_weight")
    var maxWeight: Int?,

    var calories: Int?,

    @SerializedName("member_id")
    var memberId: Int?,

    var notes: String?,

    var member: MemberRecord?,

    var workout: Workout?

)
