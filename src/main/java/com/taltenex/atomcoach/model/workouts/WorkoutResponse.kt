/*
 * Gson maps a response's "workouts" JSON array into this list of Workouts.
 */
package com.taltenex.atomcoach.model.workouts

import com.google.gson.annotations.SerializedName

data class  WorkoutResponse(
    @SerializedName("workouts"   ) var workouts   : List<Workouts>
)
