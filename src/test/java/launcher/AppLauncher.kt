package launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.ixtafen.learn_to_draw.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host: Robolectric creates the application from the manifest, the launcher
 * activity runs on the main looper until it opens the home screen, which is then shown. Prints the
 * screen on show and saves a picture of its window as target/app-window.png.
 * Run: mvn -q -o test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(StartActivity::class.java).setup()
        var next = shadowOf(splash.get()).nextStartedActivity
        while (next == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
            next = shadowOf(splash.get()).nextStartedActivity
        }
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Shown: " + screen.javaClass.name)
        val window = screen.window.decorView
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        File("target/app-window.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
