/*
 * Pairs display text with an integer value; neither field has a default.
 */
package com.taltenex.atomcoach.model.classes

data class AvailablePlaces(
    var text: String,
    var value: Int
)
