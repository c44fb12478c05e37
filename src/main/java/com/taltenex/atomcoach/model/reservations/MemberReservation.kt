/*
 * Holds one member's id, defaulting to zero, for a reservation's member list.
 */
package com.taltenex.atomcoach.model.reservations

data class MemberReservation(
        var id: Int? = 0
)
