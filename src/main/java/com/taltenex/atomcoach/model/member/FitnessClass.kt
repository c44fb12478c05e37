/*
 * Holds a fitness class record; Gson maps snake_case JSON keys such as created_at and require_ref
 * onto camelCase properties.
 */
package com.taltenex.atomcoach.model.member

import com.google.gson.annotations.SerializedName

data class FitnessClass(
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String,
    var id: Int,
    var name: String,
    var status: String,
    @SerializedName("require_ref") var requireRef: Boolean,
    @SerializedName("deleted_at") var deletedAt: String,
)
