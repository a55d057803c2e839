/*
 * Checks in Robolectric, with native graphics on a 360 by 640 dp screen, that the app starts on
 * the first tab and that each tab click shows only its own screen. Each screen is drawn into a PNG
 * along the way.
 */
package com.pridenex.syyz

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: MainActivity opens on the translator and each tab shows its own screen. A picture of
 * each screen is saved under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class MainActivityTest {

    @Test
    fun opensOnTheTranslatorAndEachTabShowsItsScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each pair joins a tab to a view found only on that tab's screen. isShown is true only
        // when the view and all its ancestors are visible, so a view inside a hidden fragment
        // reads false.
        val screens = listOf(R.id.tab_home to R.id.et_content, R.id.tab_class to R.id.rv_class, R.id.tab_ratio to R.id.tv_pet_name)
        screens.forEachIndexed { i, (tab, screenView) ->
            if (i > 0) activity.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            screens.forEach { (_, view) ->
                assertEquals(view == screenView, activity.findViewById<View>(view).isShown)
            }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/screen-${i + 1}.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
