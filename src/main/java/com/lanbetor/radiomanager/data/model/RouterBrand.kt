/*
 * Serializable brand grouping its router models; each field has a default value.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RouterBrand(
    val id: String = "",
    val name: String = "",
    val models: List<RouterModel> = emptyList()
)
