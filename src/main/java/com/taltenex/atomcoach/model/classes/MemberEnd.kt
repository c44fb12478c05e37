/*
 * Holds one member parsed by Gson; every field is nullable and defaults to null, so missing JSON
 * keys stay null.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

data class MemberEnd(
    var id: Int? = null,
    var name: String? = null,
    @SerializedName("avatar_file_name")
    var avatarFileName: String? = null,
    var state: String? = null,
    @SerializedName("available_fitness_classes")
    var availableFitnessClasses: Int? = null
)
