/*
 * Lets callers treat failures as values; Errors that are not Exceptions still propagate.
 */
package com.lanbetor.radiomanager.data.api

// Runs the block and wraps its value or any thrown Exception in a Result.
internal fun <T> callBlock(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Exception) {
        Result.failure(e)
    }
