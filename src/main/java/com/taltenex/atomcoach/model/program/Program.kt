/*
 * Models a program from JSON, mapping created_at and updated_at to camelCase properties, all
 * declared non-null.
 */
package com.taltenex.atomcoach.model.program

import com.google.gson.annotations.SerializedName

data class Program (
    @SerializedName("created_at") var createdAt: String,
    @SerializedName("updated_at") var updatedAt: String,
    var id: Int,
    var name: String,
    var status: String
)
