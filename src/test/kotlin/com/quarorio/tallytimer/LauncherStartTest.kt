/*
 * Finds the launcher activity through the package manager and launches it with an explicit class
 * name, matching a start from the home screen. With autoAdvance off, the Compose clock moves only
 * when the test advances it, which pins the splash and then the profession screen. NATIVE graphics
 * mode lets the decor view draw real pixels into a bitmap that is written as a PNG. The semantics
 * tree is then walked to print every Text value.
 */
package com.quarorio.tallytimer

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Starts the app as the launcher does, lets the splash pass, saves target/start-screen.png and prints the texts shown
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun newUserSeesSplashThenProfessionScreen() {
        val context = ApplicationProvider.getApplicationContext<TallyTimerApp>()
        // setPackage limits the query to this app's own activities.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails unless exactly one activity answers the launcher intent.
        val activity = context.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        // The class name comes from the resolved activity, so the launch uses the manifest's
        // launcher entry.
        ActivityScenario.launch<MainActivity>(launcher.setClassName(activity.packageName, activity.name)).use { scenario ->
            rule.mainClock.autoAdvance = false
            // At 500 ms the splash is showing.
            rule.mainClock.advanceTimeBy(500)
            rule.onNodeWithText("TallyTimer", ignoreCase = true).assertExists()
            // At 4000 ms the splash has passed, and a new user gets the profession screen.
            rule.mainClock.advanceTimeBy(3500)
            rule.onNodeWithText("Choose your profession").assertExists()
            // A relative path, resolved against the working directory of the test run.
            val png = File("target/start-screen.png")
            scenario.onActivity { shown ->
                val view = shown.window.decorView
                // The bitmap takes the decor view's measured size, with 8 bits per channel.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless, so the quality value of 100 is ignored.
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen saved to ${png.absolutePath}; texts on it:")
            printTexts(rule.onRoot().fetchSemanticsNode())
        }
    }

    /**
     * Depth-first: a node's texts print before its children's, and one node can hold several Text
     * entries.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  " + it.text) }
        node.children.forEach { printTexts(it) }
    }
}
