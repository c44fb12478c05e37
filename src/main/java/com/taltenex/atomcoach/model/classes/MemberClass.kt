package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable. Gson builds it through the blank constructor below, so a missing key
 * keeps that constructor's value.
 */
data class MemberClass(

    @SerializedName("created_at")
    var createdAt: String?,

    @SerializedName("updated_at")
    var updatedAt: String?,

    var id: Int?,

    @SerializedName("fitness_class_id")
    var fitnessClassId: Int?,

    @SerializedName("member_id")
    var memberId: Int?,

    @SerializedName("payment_id")
    var paymentId: Int?,


    var ref: Boolean?,

    var observations: String?,

    var status: String?,

    @SerializedName("member_end")
    var memberEnd: MemberEnd?,

    @SerializedName("payment")
    var payment: PaymentClasse?,

    var isSelected: Boolean?,

    var mensage: String?
)
{
    /**
     * Blank entry: everything null except isSelected, which starts false, and mensage, which
     * starts empty.
     */
    constructor() : this(null, null, null, null, null, null, null, null, null, null, null, false, "")
}
