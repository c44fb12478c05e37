/*
 * Holds a routine for Gson mapping. Every property is nullable and defaults to null, so any subset
 * of fields can be set.
 */
package com.taltenex.atomcoach.model.routine

import com.google.gson.annotations.SerializedName

data class RoutineSend (
    var name: String? = null,
    var time: String? = null,
    var date: String?= null,
    var body: String?= null,
    @SerializedName("coach_id") var coachId: Int?= null,
    var id: Int?= null,
    @SerializedName("branch_id") var branchId: Int?= null,
    var category: String?= null,
    var visibility: String?= null,
    var hour: String?= null,
    @SerializedName("visibility_at") var visibilityAt: String?= null
)
