/*
 * Holds one member's record as decoded by Gson from JSON whose snake_case keys are mapped to these
 * properties through SerializedName, with nested company, branch and membership objects and lists
 * of inscriptions and memberships. Timestamps, weight, height and birth date stay as unparsed
 * strings.
 */
package com.taltenex.atomcoach.model.user

import com.google.gson.annotations.SerializedName

data class Member(

    var id: Int,

    @SerializedName("disabled_at")
    var disabledAt: String,

    @SerializedName("guested_at")
    var guestedAt: String,

    @SerializedName("created_at")
    var createdAt: String,

    @SerializedName("updated_at")
    var updatedAt: String,

    var name: String,

    var email: String,

    @SerializedName("cell_phone")
    var cellPhone: String,

    var phone: String,

    var street: String,

    var weight: String,

    var height: String,

    var goal: String,

    var gender: String,

    @SerializedName("birth_date")
    var birthDate: String,

    var type: String,

    @SerializedName("member_type_cd")
    var memberType: String,

    var twitter: String,

    var state: String,

    @SerializedName("avatar_file_name")
    var avatarFileName: String,

    @SerializedName("avatar_content_type")
    var avatarContentType: String,

    @SerializedName("available_fitness_classes")
    var availableFitnessClasses: Int,

    @SerializedName("branch_id")
    var branchId: Int,

    @SerializedName("company_id")
    var companyId: Int,

    @SerializedName("coach_id")
    var coachId: Int,

    @SerializedName("cognito_id")
    var cognitoId: String,

    @SerializedName("inscription_at")
    var inscriptionAt: String,

    var source: String,

    @SerializedName("payment_day")
    var paymentDay: Int,

    var disabled: Boolean,

    var status: String,

    @SerializedName("deleted_at")
    var deletedAt: String,

    @SerializedName("membership_id")
    var membershipId: Int,

    var company: Company,

    var branch: Branch,

    var membership: Membership,

    var inscriptions: List<Inscriptions>,

    @SerializedName("avatar_url")
    var avatarUrl: String,

    var memberships: List<Memberships>
) {
    /**
     * Whether the member is ticked in a selection list. Not read from the JSON; Gson leaves the
     * field null, which reads as false.
     */
    @Transient
    var isSelected: Boolean? = false
        get() = field ?: false
}
