/*
 * Holds nullable member fields read under their own names, including branch_id.
 */
package com.taltenex.atomcoach.model.personalrecord

data class MemberRecord (

    var id: Int?,
    var name: String?,
    var branch_id: Int?

)
