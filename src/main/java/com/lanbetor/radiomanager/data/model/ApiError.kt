package com.lanbetor.radiomanager.data.model

/**
 * Representación estándar de errores de la API.
 */
data class ApiError(
    val code: String,
    val message: String,
    val isCritical: Boolean = false
)
