/*
 * Wraps the JSON object whose session key carries the Session.
 */
package com.taltenex.atomcoach.model.coach

data class SessionResponse(
    var session: Session
)
