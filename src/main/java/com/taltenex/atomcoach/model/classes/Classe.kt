/*
 * Holds one class record as Gson reads it from JSON. SerializedName maps the snake_case keys to
 * camelCase properties, and the other keys match by property name.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

/**
 * Price, start and end stay as raw strings and are not parsed here.
 */
data class Classe(
    var id: Int,
    var title: String,
    @SerializedName("available_capacity") var availableCapacity: Int,
    var capacity: Int,
    var price: String,
    var description: String,
    @SerializedName("class_type") var classType: String,
    @SerializedName("private_description") var privateDescription: String,
    var start: String,
    var end: String,
    var image: String,
    @SerializedName("branch_id") var branchId: Int,
    @SerializedName("coach_id") var coachId: Int,
    @SerializedName("category_id") var categoryId: Int,
    var category: Category
)
