/*
 * State of one screen load: still loading, loaded with data, or failed with an exception.
 */
package com.lanbetor.radiomanager.data.model

sealed class UiState<out T> {
    object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val exception: Throwable) : UiState<Nothing>()
}
