/*
 * Pairs a message with a fitness class and the members that were accepted as valid.
 */
package com.taltenex.atomcoach.model.reservations

import com.taltenex.atomcoach.model.classes.FitnessClass

data class ReservationResponse(
        var message: String,
        var fitnessClass: FitnessClass,
        var validMembers: List<ValidMembers>
)
