/*
 * The start: Robolectric is the host that runs the app here. It starts the backend stand-in on a
 * port of this machine, launches the real MainActivity and writes the first screen to
 * target/first-screen.png. Not a test of the suite; run it with:
 *   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.lanbetor.radiomanager.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import com.lanbetor.radiomanager.ui.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AndroidKeyStoreStub.install()
        val backend = BackendStub().start()
        println("Backend stand-in on http://127.0.0.1:${backend.port}: enter it on the server setup screen")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView.rootView
                val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val out = File("target/first-screen.png")
                out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("First screen written to ${out.absolutePath}")
            }
        }
        backend.stop()
    }
}
