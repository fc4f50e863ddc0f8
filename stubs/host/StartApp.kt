// The host's part for starting the app here: Robolectric stands in for the device. It starts the
// backend replacement (unless -Dapi.baseUrl points at one already running), launches the app's
// launcher activity, prints the texts of the first screen and saves a screenshot of it.
// Run: mvn -q -B test -Dtest=StartApp -Dtest.quiet=false   (see README)
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.FarmBackend
import common.base.http.RetrofitFactory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(StartApp.Host::class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    /** Robolectric, drawing for real where its native graphics library exists (x86_64 Linux). */
    class Host(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        companion object {
            init {
                val native = System.getProperty("os.arch") in setOf("amd64", "x86_64")
                System.setProperty("robolectric.graphicsMode", if (native) "NATIVE" else "LEGACY")
            }
        }
    }

    @Test
    fun start() {
        if (System.getProperty(RetrofitFactory.BASE_URL_PROPERTY) == null) {
            System.setProperty(RetrofitFactory.BASE_URL_PROPERTY, FarmBackend().start(0))
        }
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val root = activity.window.decorView
        println("==== ${cls.simpleName} (backend ${System.getProperty(RetrofitFactory.BASE_URL_PROPERTY)}) ====")
        texts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("start.screenshot", "target/first-screen.png")).absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("==== screenshot: $png ====")
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
