/*
 * Wraps a JSON object whose classes array Gson reads into Classe items.
 */
package com.taltenex.atomcoach.model.classes

import com.google.gson.annotations.SerializedName

data class ClassesResponse(
    @SerializedName("classes") var classes: List<Classe>
)
