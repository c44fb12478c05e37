/*
 * Category record read from JSON, with SerializedName mapping the snake_case timestamp,
 * require_ref and deleted_at keys to camelCase fields.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

/**
 * No field has a default, so Kotlin callers must supply all eight when constructing one.
 */
data class Category(
   @SerializedName(value = "created_at")
    var createdAt: String,
   @SerializedName(value = "updated_at")
    var updatedAt: String,
    var id: Int,
    var name: String,
    var status: String,
   @SerializedName(value = "require_ref")
    var requireRef: Boolean,
    var color: String,
   @SerializedName(value = "deleted_at")
    var deletedAt: String
)
