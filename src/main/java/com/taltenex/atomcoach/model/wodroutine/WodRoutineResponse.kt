/*
 * Gson fills two lists of WodRoutine from the JSON keys "workouts" and "routines", so one response
 * carries both collections.
 */
package com.taltenex.atomcoach.model.wodroutine

import com.google.gson.annotations.SerializedName

data class WodRoutineResponse(
    @SerializedName("workouts")
    var wods:ArrayList<WodRoutine>,
    @SerializedName("routines")
    var routine:ArrayList<WodRoutine>
)
