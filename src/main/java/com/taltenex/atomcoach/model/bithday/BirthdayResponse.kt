/*
 * Wraps Birthday entries that Gson reads from the birthDaysOfMonth key, which needs no
 * SerializedName mapping.
 */
package com.taltenex.atomcoach.model.bithday

data class BirthdayResponse(
    var birthDaysOfMonth: List<Birthday>
)
