/*
 * Birthday entry read from JSON, where SerializedName maps the snake_case avatar and birth date
 * keys to these fields and other fields match by name.
 */
package com.taltenex.atomcoach.model.bithday

import com.google.gson.annotations.SerializedName

data class Birthday(
    @SerializedName(value = "avatar_file_name")
    var avatarFileName: String,
    var id: Int,
    var email: String,
    var name: String,
    @SerializedName(value = "birth_date")
    var birthDate: String,
    @SerializedName(value = "birth_date_month")
    var birthDateMonth: Int,
)
