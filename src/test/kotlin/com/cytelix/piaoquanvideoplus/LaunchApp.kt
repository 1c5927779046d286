/*
 * Launches the app's launcher activity under Robolectric with the API server started first, then
 * walks the activity's view tree and any showing dialog's tree, printing every shown, non-blank
 * TextView. The main looper is idled inside onActivity so that posted work such as layout and the
 * dialog's show has run before the trees are read. Screens.capture then draws the activity window
 * and the dialog's decor view into one PNG.
 */
package com.cytelix.piaoquanvideoplus

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.cytelix.stub.apiserver.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * "Starts the app": fires the manifest's MAIN/LAUNCHER intent under Robolectric, prints the visible texts and
 * writes a PNG of the screen. Not matched by surefire's default includes; run it with  mvn -q test -Plaunch
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h780dp-xhdpi") // a phone's screen
class LaunchApp {
    @Test
    fun launch() {
        println("=== API server stand-in: ${ApiServer.start()}, flavour: ${AppConstants.flavour}")
        val app = ApplicationProvider.getApplicationContext<Application>()
        // requireNotNull fails the test at once when the manifest has no launcher activity for the
        // package, rather than launching with a null intent.
        val intent = requireNotNull(app.packageManager.getLaunchIntentForPackage(app.packageName))
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                shadowOf(Looper.getMainLooper()).idle()
                println("=== ${activity.javaClass.name} (label: ${activity.title})")
                visibleTexts(activity.window.decorView).forEach { println("  $it") }
                // a dialog (the splash's protocol dialog) is a window of its own above the activity's
                val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
                dialog?.let { println("=== dialog"); visibleTexts(it).forEach { t -> println("  $t") } }
                val png = Screens.capture(activity, File("target/screenshots/launch.png"), dialog)
                println("=== screenshot: ${png.absolutePath} (${png.length()} bytes)")
            }
        }
    }

    /**
     * Walks depth-first in child-index order, so texts print in tree order, not screen position. A
     * view that is not shown, because it or an ancestor is hidden, cuts off its whole subtree.
     */
    private fun visibleTexts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView && v.text.isNotBlank() -> listOf("${v.javaClass.simpleName}: ${v.text}")
        v is ViewGroup -> (0 until v.childCount).flatMap { visibleTexts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

object Screens {
    /** Draws the activity's window into a bitmap (real pixels in GraphicsMode NATIVE) and writes a PNG. */
    fun capture(activity: Activity, out: File, dialog: View? = null): File {
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from throwing on a window not yet laid out (width or
        // height 0); such a capture is a 1×1 image.
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        dialog?.let { // centred, as the window manager places a dialog
            // At w360dp-h780dp-xhdpi the window is 720×1560 px, so a 600×400 dialog translates the
            // canvas by (60, 580). The canvas is not restored afterwards, since nothing is drawn
            // after the dialog.
            canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
            it.draw(canvas)
        }
        // parentFile!! holds for the path passed here, which has a directory part; mkdirs creates
        // target/screenshots on the first run.
        out.parentFile!!.mkdirs()
        // Quality 100 has no effect on PNG, which is lossless; use closes the stream even when
        // compress throws.
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
