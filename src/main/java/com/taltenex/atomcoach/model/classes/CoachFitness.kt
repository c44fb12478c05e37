/*
 * Plain data class that pairs a numeric id with a name.
 */
package com.taltenex.atomcoach.model.classes

data class CoachFitness(
    var id: Int,
    var name: String
)
