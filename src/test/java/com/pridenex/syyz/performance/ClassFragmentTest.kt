/*
 * Checks the course screen behind the second tab. The featured card and each of the seven list
 * rows must open ClassDetailActivity showing that course, and the feed container must be filled
 * only while SerialConfig.adFlag is 1. adFlag lives in a process-wide object, so it is reset after
 * each test to keep it from reaching later tests.
 */
package com.pridenex.syyz.performance

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridenex.syyz.MainActivity
import com.pridenex.syyz.R
import com.pridenex.syyz.splash.SerialConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClassFragmentTest {

    @After
    fun resetAdFlag() {
        SerialConfig.adFlag = 0
    }

    private fun start(): Activity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_class).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Opens the detail screen that a tap started and checks that it shows this course. */
    private fun assertOpensDetail(from: Activity, title: String, imgRes: Int) {
        // Robolectric only records the started intent. Building the detail activity from it checks
        // that the extras arrive the way that screen reads them.
        val intent = shadowOf(from).nextStartedActivity
        val detail = Robolectric.buildActivity(ClassDetailActivity::class.java, intent).setup().get()
        assertEquals(title, detail.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(intent.getStringExtra("desc"), detail.findViewById<TextView>(R.id.tv_desc).text)
        // createdFromResId names the resource the drawable was loaded from, so the image is
        // checked by its id.
        assertEquals(imgRes, shadowOf(detail.findViewById<ImageView>(R.id.iv_cover).drawable).createdFromResId)
    }

    @Test
    fun featuredCardOpensTheFirstCourse() {
        val activity = start()
        val card = activity.findViewById<View>(R.id.ll_function)
        assertEquals("狗狗美容全攻略", card.findViewById<TextView>(R.id.tv_title).text)
        card.performClick()
        assertOpensDetail(activity, "狗狗美容全攻略", R.mipmap.class1)
    }

    @Test
    fun listHoldsTheOtherSevenAndARowOpensItsCourse() {
        val activity = start()
        val list = activity.findViewById<RecyclerView>(R.id.rv_class)
        assertEquals(7, list.adapter!!.itemCount)
        // RecyclerView binds only the rows on screen, so the test scrolls to position 6 and lets
        // layout run before asking for that holder.
        list.scrollToPosition(6)
        shadowOf(Looper.getMainLooper()).idle()
        val last = list.findViewHolderForAdapterPosition(6)!!.itemView
        assertEquals("豚鼠毛发护理要点", last.findViewById<TextView>(R.id.tv_title).text)
        last.performClick()
        assertOpensDetail(activity, "豚鼠毛发护理要点", R.mipmap.class8)
    }

    @Test
    fun feedAdShowsOnlyWithAdFlagOne() {
        val container = start().findViewById<ViewGroup>(R.id.feed_container)
        assertEquals(View.GONE, container.visibility)
        SerialConfig.adFlag = 1
        // A new activity is started after setting the flag, because the first one was built while
        // the flag was 0.
        val shown = start().findViewById<ViewGroup>(R.id.feed_container)
        assertEquals(View.VISIBLE, shown.visibility)
        assertEquals(1, shown.childCount)
    }
}
