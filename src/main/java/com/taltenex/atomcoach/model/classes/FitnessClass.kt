/*
 * Holds one fitness class as Gson decodes it from JSON. @SerializedName maps the snake_case keys,
 * and the category, coach, available places and member class lists come nested inside.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

/**
 * Start time, end time and price stay as raw strings. Nothing here parses them or compares
 * availableCapacity with capacity.
 */
data class FitnessClass(

    @SerializedName("start_at")
    var startAt: String,

    @SerializedName("end_at")
    var endAt: String,

    var id: Int,

    var title: String,

    var description: String,

    var capacity: Int,

    var image: String,

    @SerializedName("available_capacity")
    var availableCapacity: Int,

    var price: String,

    @SerializedName("branch_id")
    var branchId: Int,

    @SerializedName("coach_id")
    var coachId: Int,

    @SerializedName("category_id")
    var categoryId: Int,

    var category: CategoryFitness,

    var coach: CoachFitness,

    @SerializedName("available_places")
    var availablePlaces: List<AvailablePlaces>,

    @SerializedName("member_class")
    var memberClass: List<MemberClass>



)
