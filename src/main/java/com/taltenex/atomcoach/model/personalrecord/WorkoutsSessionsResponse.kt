/*
 * Gson wrapper mapping the "workouts_sessions" JSON array to a nullable session list.
 */
package com.taltenex.atomcoach.model.personalrecord

import com.google.gson.annotations.SerializedName

data class WorkoutsSessionsResponse(

    @SerializedName("workouts_sessions")
    var workoutsSessions: List<WorkoutsSessions>?

)
