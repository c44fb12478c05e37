package com.taltenex.atomcoach.model.user

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes the snake_case keys, so the annotated properties can be renamed safely.
 */
data class Config (
    @SerializedName("web_url") var webUrl: String,
    var email: String,
    @SerializedName("email_name") var emailName: String,
    @SerializedName("apple_store_url") var appleStoreUrl: String,
    @SerializedName("play_store_url") var playStoreUrl: String
)
