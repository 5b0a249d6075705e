/*
 * Serializable company record in which id, name and type default to empty strings, and logo,
 * colour, address and contact default to null.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Company(
    val id: String = "",
    val name: String = "",
    val type: String = "",
    val logoUrl: String? = null,
    val brandingPrimaryColor: String? = null,
    val address: String? = null,
    val contact: String? = null
)
