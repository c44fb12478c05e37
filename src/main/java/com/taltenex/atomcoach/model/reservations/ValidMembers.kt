/*
 * Describes one member in a reservation response, with Gson reading the snake-case keys cell_phone
 * and avatar_file_name into camel-case fields.
 */
package com.taltenex.atomcoach.model.reservations

import com.google.gson.annotations.SerializedName

data class ValidMembers(
        var id: Int,
        var name: String,
        var email: String,
        @SerializedName("cell_phone")
        var cellPhone: String,
        var stat: String,
        @SerializedName("avatar_file_name")
        var avatarFileName: String
)
