/*
 * Collects one workout result for a member, such as time, reps, rounds, score or weight, plus
 * as-prescribed, record and privacy flags.
 */
package com.taltenex.atomcoach.model.personalrecord

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so callers set only what applies; with default settings Gson
 * omits null fields when writing JSON.
 */
data class WorkoutAdd (

    var time: Long? = null,
    var minutes: Int? = null,
    var seconds: Int? = null,
    var calories: Int? = null,
    var repetition: Int? = null,
    var round: Int? = null,
    var score: Int? = null,
    @SerializedName("as_prescribed")
    var isAsPrescribed: Boolean? = null,
    @SerializedName("personal_record")
    var isPersonalRecord: Boolean? = null,
    @SerializedName("workout_id")
    var workoutId: Int? = null,
    @SerializedName("max_weight")
    var maxWeight: Int? = null,
    @SerializedName("private")
    var isPrivate: Boolean? = null,
    @SerializedName("member_id")
    var memberId: Int? = null,
    var notes: String? = null,
    @SerializedName("category_cd")
    var categoryCd: String? = null



)
