package com.taltenex.atomcoach.model.coach

/**
 * One permission of the signed-in coach's session, as the session JSON lists it.
 */
data class Permissions(
    var id: Int,
    var name: String
)
