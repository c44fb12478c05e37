/*
 * Holds a payment parsed by Gson, with the membership's id and description alongside the full
 * membership nested under the "membership" key.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

data class PaymentClasse(
    @SerializedName("membership_id")
    var membershipId: Int,
    @SerializedName("membership_description")
    var membershipDescription: String,
    var id: Int,
    @SerializedName("concept_cd")
    var conceptCd: String,
    @SerializedName("membership")
    var membershipClasse: MembershipClasse
)
