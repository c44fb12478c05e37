/*
 * Holds one payment record as read from JSON with Gson. It keeps the member, branch, seller,
 * payment method, membership period, nested membership object and payment details list together.
 * Date and time fields stay as raw strings and are not parsed here.
 */
package com.taltenex.atomcoach.model.payment

import com.google.gson.annotations.SerializedName
import com.taltenex.atomcoach.model.user.Membership

data class Payment(
var price: Float,
var total: Float,
@SerializedName("membership_id")
var membershipId: Int,
@SerializedName("membership_description")
var membershipDescription: String,
@SerializedName("start_at")
var startAt: String,
@SerializedName("end_at")
var endAt: String,
@SerializedName("created_at")
var createdAt: String,
@SerializedName("updated_at")
var updatedAt: String,
var id: Int,
@SerializedName("concept_cd")
var conceptCd: String,
@SerializedName("affect_box")
var affectBox: Boolean,
var description: String,
var quantity: Int,
@SerializedName("member_id")
var memberId: Int,
@SerializedName("member_name")
var memberName: String,
@SerializedName("member_gender")
var memberGender: String,
@SerializedName("product_id")
var productId: String,
@SerializedName("branch_id")
var branchId: Int,
@SerializedName("branch_name")
var branchName: String,
@SerializedName("payment_method_id")
var payment_method_id: Int,
@SerializedName("payment_method_name")
var payment_method_name: String,
var duration: String,
@SerializedName("paid_on")
var paid_on: String,
@SerializedName("is_paused")
var is_paused: Boolean,
@SerializedName("paused_at")
var paused_at: String,
var state: String,
@SerializedName("pending_product_id")
var pending_product_id: String,
var profit: Int,
var discount: Int,
@SerializedName("seller_id")
var sellerId: Int,
@SerializedName("seller_name")
var sellerName: String,
@SerializedName("stock_last_movement")
var stockLastMovement: String,
var note: String,
@SerializedName("payment_id")
var paymentId: String,
@SerializedName("payment_source")
var paymentSource: String,
@SerializedName("total_classes")
var totalClasses: Int,
@SerializedName("available_fitness_classes")
var availableFitnessClasses: Int,
var membership: Membership,
@SerializedName("payment_details")
var paymentDetails: List<PaymentDetails>
)
