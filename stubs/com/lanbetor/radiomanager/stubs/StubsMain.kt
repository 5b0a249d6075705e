/*
 * Starts the backend and router stand-ins on fixed ports of this machine (backend 3000, or the
 * first argument) and keeps them running until the process is stopped.
 */
package com.lanbetor.radiomanager.stubs

fun main(args: Array<String>) {
    val backend = BackendStub(args.firstOrNull()?.toInt() ?: 3000).start()
    val routers = RouterStub().start()
    println("Backend stand-in: http://127.0.0.1:${backend.port} (customer/customer123, suspended/suspended123, tech/tech123)")
    println("MikroTik stand-in: 127.0.0.1:${routers.mikrotikPort}, Reyee stand-in: 127.0.0.1:${routers.reyeePort} (admin/${routers.adminPassword})")
    Thread.currentThread().join()
}
