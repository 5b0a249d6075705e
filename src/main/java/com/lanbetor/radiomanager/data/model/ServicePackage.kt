/*
 * Serializable priced service package, linked to a company by its id.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding accepts input missing any key.
 */
@Serializable
data class ServicePackage(
    val id: String = "",
    val name: String = "",
    val price: Double = 0.0,
    val bandwidth: String? = null,
    val description: String? = null,
    val companyId: String = ""
)
