/*
 * Gson-deserialized payload whose isEnabled field is read from JSON key isEnabled.
 */
package ru.galrivio.prayertimes.internal.data.model

import com.google.gson.annotations.SerializedName

data class AuthorizationDTO(
    @SerializedName("isEnabled")
    val isEnabled: Boolean
)
