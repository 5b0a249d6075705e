/*
 * Serializable reminder whose three strings have no defaults, so decoding requires each one.
 */
package com.lanbetor.radiomanager.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ReminderItem(
    val id: String,
    val message: String,
    val type: String
)
