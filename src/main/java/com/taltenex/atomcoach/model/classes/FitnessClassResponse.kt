/*
 * Wraps a single FitnessClass read from the JSON key fitnessClass.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

data class FitnessClassResponse(
    @SerializedName("fitnessClass")
    var fitnessClass: FitnessClass
)
