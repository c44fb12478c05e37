/*
 * Models one product line of a payment, mapping snake_case JSON keys onto camelCase properties.
 */
package com.taltenex.atomcoach.model.payment

import com.google.gson.annotations.SerializedName

/**
 * Unannotated properties like price, cost and total are read under their own names.
 */
data class PaymentDetails (

    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("updated_at")
    var updatedAt: String,
    var id: Int,
    @SerializedName("payment_id")
    var paymentId : Int,
    @SerializedName("product_id")
    var productId: Int,
    @SerializedName("product_name")
    var productName: String,
    var price:Int,
    var cost:String,
    var quantity:Int,
    var total:Int

)
