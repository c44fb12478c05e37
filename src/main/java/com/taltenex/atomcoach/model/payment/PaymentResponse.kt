/*
 * Wraps the list found under the JSON key payments.
 */
package com.taltenex.atomcoach.model.payment

import com.google.gson.annotations.SerializedName

data class PaymentResponse (

    @SerializedName("payments")
    var payments: List<Payment>

)
