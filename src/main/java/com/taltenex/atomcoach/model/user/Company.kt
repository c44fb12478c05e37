/*
 * Holds a company, its nested Config and a logo file name read from the logo_file_name key.
 */
package com.taltenex.atomcoach.model.user

import com.google.gson.annotations.SerializedName

data class Company (
    @SerializedName("logo_file_name") var logoFileName: String,
    var config: Config,
    var id: Int,
    var name: String,
    var address: String
)
