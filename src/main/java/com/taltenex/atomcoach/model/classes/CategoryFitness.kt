/*
 * Holds the same timestamps, id, name and require_ref flag as Category, but has no status, color
 * or deletedAt.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

data class CategoryFitness(
    @SerializedName(value = "created_at")
    var createdAt: String,
    @SerializedName(value = "updated_at")
    var updatedAt: String,
    var id: Int,
    var name: String,
    @SerializedName(value = "require_ref")
    var requireRef: Boolean
)
