package com.lanbetor.radiomanager

import android.os.Looper
import com.lanbetor.radiomanager.stubs.AndroidKeyStoreStub
import com.lanbetor.radiomanager.stubs.BackendStub
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Starts the backend stand-in with the key-store stand-in registered. */
fun startBackend(): BackendStub {
    AndroidKeyStoreStub.install()
    return BackendStub().start()
}

/** Runs the main looper until the condition holds, while IO work goes on in other threads. */
fun waitFor(what: String, condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("Timed out waiting for $what")
}

/** Key-store stand-in registered and backend stand-in running around each test, before the app starts. */
class BackendRule : ExternalResource() {
    lateinit var backend: BackendStub
    override fun before() { backend = startBackend() }
    override fun after() = backend.stop()
}
