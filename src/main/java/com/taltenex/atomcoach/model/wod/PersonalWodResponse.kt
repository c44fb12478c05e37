/*
 * Holds the personal_wods JSON array, which Gson maps into PersonalWod objects.
 */
package com.taltenex.atomcoach.model.wod

import com.google.gson.annotations.SerializedName

data class PersonalWodResponse(
    @SerializedName("personal_wods")
    var personalWods: List<PersonalWod>
)
