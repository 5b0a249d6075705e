package com.lanbetor.radiomanager

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lanbetor.radiomanager.stubs.AndroidKeyStoreStub
import com.lanbetor.radiomanager.stubs.BackendStub
import com.lanbetor.radiomanager.ui.MainViewModel
import com.lanbetor.radiomanager.ui.di.AppModule
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** The view model as the app builds it, through AppModule. */
fun appViewModel(): MainViewModel =
    AppModule().createViewModelFactory(ApplicationProvider.getApplicationContext()).create(MainViewModel::class.java)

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
    override fun before() { AndroidKeyStoreStub.install(); backend = BackendStub().start() }
    override fun after() = backend.stop()
}
