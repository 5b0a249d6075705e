/*
 * Fills RouterAdapterFactory, and it must run before create, or create returns null for these IDs.
 */
package com.lanbetor.radiomanager.router

/**
 * Register all default adapters.
 */
fun registerDefaultAdapters() {
    RouterAdapterFactory.register("mikrotik") { MikroTikAdapter() }
    // tp-link, tenda and mercusys fall back to GenericAdapter, so they get only the connectivity
    // check.
    RouterAdapterFactory.register("tp-link") { GenericAdapter() }
    RouterAdapterFactory.register("tenda") { GenericAdapter() }
    RouterAdapterFactory.register("mercusys") { GenericAdapter() }
    RouterAdapterFactory.register("reyee") { ReyeeAdapter() }
    RouterAdapterFactory.register("generic") { GenericAdapter() }
}
