package launcher

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.ixtafen.learn_to_draw.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host: Robolectric creates the application from the manifest; the launcher
 * creates the manifest's content providers, as Android does before the first activity (Robolectric
 * does not, its issue 8461); the launcher activity runs on the main looper until it opens the home
 * screen, which is then shown and covers it. Prints the screen on show and saves a picture of its
 * window as target/app-window.png.
 * Run: mvn -q -o test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val screen = launch().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Shown: " + screen.javaClass.name)
        val window = screen.window.decorView
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        File("target/app-window.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

/** The host's start of the app, up to its first screen (the launcher activity stopped behind it). */
fun launch(): ActivityController<Activity> {
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
    }
    val splash = Robolectric.buildActivity(StartActivity::class.java).setup()
    var next = shadowOf(splash.get()).nextStartedActivity
    while (next == null) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
        next = shadowOf(splash.get()).nextStartedActivity
    }
    splash.pause()
    @Suppress("UNCHECKED_CAST")
    val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
    splash.stop()
    return screen
}
