/*
 * Maps lowercased brand IDs to adapter-building lambdas, and create runs the stored lambda on each
 * call.
 */
package com.lanbetor.radiomanager.router

/**
 * Factory for RouterAdapter instances.
 * Use RouterAdapterFactory.create("mikrotik") etc.
 */
object RouterAdapterFactory {

    private val adapters = mutableMapOf<String, () -> RouterAdapter>()

    /**
     * Register an adapter for a brand ID.
     */
    fun register(brandId: String, factory: () -> RouterAdapter) {
        // 'MikroTik' and 'mikrotik' share one slot, and the last registration wins.
        adapters[brandId.lowercase()] = factory
    }

    /**
     * Create an adapter instance for the given brand.
     * Returns null if brand is not registered.
     */
    fun create(brandId: String): RouterAdapter? {
        // The lookup ignores case, and an unknown ID gives null.
        return adapters[brandId.lowercase()]?.invoke()
    }

    /**
     * Get all registered brand IDs.
     */
    fun getRegisteredBrandIds(): List<String> = adapters.keys.toList()
}
