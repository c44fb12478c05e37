/*
 * Describes a reservation as a class id, a list of members and a status, all nullable with empty
 * or zero defaults, for Gson.
 */
package com.taltenex.atomcoach.model.reservations

import com.google.gson.annotations.SerializedName

data class Reservation(

        @SerializedName("fitness_class_id")
        var fitnessClassId: Int? = 0,

        var members: ArrayList<MemberReservation?>? = ArrayList(),

        var status: String? = ""

)
