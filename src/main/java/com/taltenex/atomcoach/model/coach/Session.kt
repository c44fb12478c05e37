/*
 * Holds one user session record; permissions and branch are nullable, so callers must handle their
 * absence.
 */
package com.taltenex.atomcoach.model.coach

import com.google.gson.annotations.SerializedName

data class Session (
    var id: Int,
    var name: String,
    var email: String,
    @SerializedName("role_id")
    var roleId: Int,
    var role: String,
    var permissions: List<Permissions>?,
    var branch: Branch?,
)
