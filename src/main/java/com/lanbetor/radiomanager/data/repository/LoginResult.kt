package com.lanbetor.radiomanager.data.repository

import kotlinx.serialization.Serializable

/** Resultado del login: token y datos del usuario según su rol. */
@Serializable
data class LoginResult(
    val success: Boolean,
    val message: String? = null,
    val token: String = "",
    val role: String = "CUSTOMER",
    val companyId: String = "",
    val companyName: String = "",
    val username: String = "",
    val isMock: Boolean = false
)
