/*
 * Holds one membership plan as Gson decodes it from JSON, with each property bound to its
 * snake_case key through @SerializedName rather than to its Kotlin name. A plan carries its
 * fitness classes and membership options as nested lists, and four prices, one per payment method.
 * It also carries settings for late-payment and reactivation commissions, and flags for access and
 * visibility. Nothing here validates or derives values, and dates and codes stay as raw strings
 * for callers to interpret.
 */
package com.taltenex.atomcoach.model.user

import com.google.gson.annotations.SerializedName
import com.taltenex.atomcoach.model.member.FitnessClass

/**
 * Being a data class, it generates equals, hashCode, copy and toString over every constructor
 * property. Not every parameter has a default, so Gson builds instances without calling this
 * constructor. A key missing from the JSON therefore leaves its field null, zero or false despite
 * the non-null types.
 */
data class Membership (
        @SerializedName("fitness_class") var fitnessClass : List<FitnessClass>,
        @SerializedName("id") var id : Int,
        @SerializedName("description") var description : String,
        @SerializedName("is_active") var isActive : Boolean,
        @SerializedName("disable_access_to_class") var disableAccessClass : Boolean,
        @SerializedName("inscription") var inscription : String,
        @SerializedName("inscription_duration") var inscriptionDuration : String,
        @SerializedName("schedule_type_cd") var scheduleTypeCd : String,
        @SerializedName("total_fitness_classes") var totalFitnessClasses : Int,
        @SerializedName("credit_card_price") var creditCardPrice : Float,
        @SerializedName("debit_card_price") var debitCardPrice : Float,
        @SerializedName("cash_price") var cashPrice : Float,
        @SerializedName("domiciled_charge_price") var domiciledChargePrice : Float,
        @SerializedName("enable_commission_by_late_payment") var enableCommissionPayment : Boolean,
        @SerializedName("enable_commission_by_reactivation") var enableCommissionReactivation : Boolean,
        @SerializedName("enable_inscription") var enableInscription : Boolean,
        @SerializedName("days_for_commission") var daysCommission : Int,
        @SerializedName("commission_percent") var commissionPercent : Int,
        @SerializedName("days_for_reactivation_commission") var daysReactivationCommission : Int,
        @SerializedName("reactivation_commission") var reactivationCommission : Int,
        @SerializedName("any_service") var anyService : Boolean,
        @SerializedName("enable_category") var enableCategory : Boolean,
        @SerializedName("is_multi_study") var isMultiStudy : Boolean,
        @SerializedName("is_by_specific_class") var isSpecificClass : Boolean,
        @SerializedName("is_class_access_limited") var isClassAccessLimited : Boolean,
        @SerializedName("category") var category : String,
        @SerializedName("enable_access_by_day") var enableAccessDay : Boolean,
        @SerializedName("is_trial") var isTrial : Boolean,
        @SerializedName("access_by_day") var accessDay : Int,
        @SerializedName("visibility") var visibility : String,
        @SerializedName("fitness_class_duration") var fitnessClassDuration : Int,
        @SerializedName("created_at") var createdAt : String,
        @SerializedName("updated_at") var updatedat : String,
        @SerializedName("membership_options") var membershipOptions : List<MembershipOptions>


)
