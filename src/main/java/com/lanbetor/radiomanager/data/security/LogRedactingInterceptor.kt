/*
 * Logs each outgoing HTTP request's method and URL, with the query string removed, when debug
 * logging is enabled for the tag, then passes the request on unchanged.
 */
package com.lanbetor.radiomanager.data.security

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class LogRedactingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            // Never log query parameters (tokens, identifiers) or bodies
            val safeUrl = request.url.newBuilder().query(null).build()
            Log.d(TAG, "${request.method} $safeUrl")
        }
        return chain.proceed(request)
    }

    private companion object {
        const val TAG = "RadiusApi"
    }
}
