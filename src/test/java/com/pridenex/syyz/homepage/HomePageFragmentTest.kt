/*
 * Drives the home screen through MainActivity in Robolectric. It covers translating and restoring
 * text, copying, pasting and clearing through the clipboard, and the history kept in the
 * animal_history preferences as a JSON array of strings. Preferences written by one activity are
 * read by the next activity started in the same test, which is how restarts are checked.
 */
package com.pridenex.syyz.homepage

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.pridenex.syyz.MainActivity
import com.pridenex.syyz.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomePageFragmentTest {

    /**
     * This is the store the screen writes. The tests read it directly to check the saved history,
     * or write it to seed one.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("animal_history", Context.MODE_PRIVATE)

    private fun start(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun Activity.text() = findViewById<EditText>(R.id.et_content)

    /** Taps a button and lets its throttle interval pass, so the next tap counts. */
    private fun Activity.tap(id: Int) {
        findViewById<View>(id).performClick()
        // Idling for a virtual second also moves SystemClock.elapsedRealtime forward, which is the
        // clock that throttleClick compares against.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * A missing key reads as the empty string, not null.
     */
    private fun history() = prefs.getString("history", "")!!

    @Test
    fun translatesAndRestores() {
        val activity = start()
        activity.tap(R.id.ll_restore)
        assertEquals("暂无还原内容", ShadowToast.getTextOfLatestToast())
        activity.text().setText("hi猫")
        activity.tap(R.id.ll_roar)
        val result = activity.text().text.toString()
        // The result is the input wrapped in tildes, with one of these five characters for each
        // input character. "hi猫" has three characters, so it becomes three.
        assertTrue(result, result.matches(Regex("~[嗷呜吼咔嘶]{3}~")))
        // History holds the translated text, not the input, here as a one-element JSON array.
        assertEquals("[\"$result\"]", history())
        activity.tap(R.id.ll_restore)
        assertEquals("hi猫", activity.text().text.toString())
    }

    @Test
    fun translateRefusesEmptyAndAlreadyTranslatedText() {
        val activity = start()
        activity.tap(R.id.ll_roar)
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        activity.text().setText("~嘶吼~")
        activity.tap(R.id.ll_roar)
        assertEquals("已经是兽音啦", ShadowToast.getTextOfLatestToast())
        assertEquals("~嘶吼~", activity.text().text.toString())
        // Only 嗷, 呜 and 吼 mark text as translated already.
        activity.text().setText("咔嘶")
        activity.tap(R.id.ll_roar)
        assertTrue(activity.text().text.toString().matches(Regex("~[嗷呜吼咔嘶]{2}~")))
    }

    @Test
    fun copiesPastesAndClears() {
        val activity = start()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        activity.tap(R.id.ll_copy)
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast())
        activity.tap(R.id.ll_paste)
        assertEquals("剪贴板为空", ShadowToast.getTextOfLatestToast())
        activity.text().setText("汪汪")
        activity.tap(R.id.ll_copy)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        assertEquals("汪汪", clipboard.primaryClip!!.getItemAt(0).text)
        activity.tap(R.id.ll_clear)
        assertEquals("", activity.text().text.toString())
        clipboard.setPrimaryClip(ClipData.newPlainText("label", "喵"))
        activity.tap(R.id.ll_paste)
        assertEquals("喵", activity.text().text.toString())
    }

    @Test
    fun historyListsNewestFirstAcrossRestartsAndLoadsARow() {
        start().tap(R.id.ll_history)
        assertEquals("暂无历史记录", ShadowToast.getTextOfLatestToast())
        val first = start()
        listOf("a", "b").forEach {
            first.text().setText(it)
            first.tap(R.id.ll_roar)
        }
        // After translating "a" and then "b", saved holds two entries, oldest first.
        val saved = history()

        val activity = start()
        activity.tap(R.id.ll_history)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(2, rows.adapter!!.itemCount)
        rows.getChildAt(0).performClick()
        assertFalse(dialog.isShowing)
        // saved has the form ["x","y"]. Splitting on quotes gives [, x, ",", y and ], so index 3
        // is the second entry, the translation of "b". Tapping row 0 loads that entry, so the
        // dialog lists the newest entry first.
        assertEquals(saved.split("\"")[3], activity.text().text.toString())

        activity.tap(R.id.ll_history)
        val again = ShadowAlertDialog.getLatestAlertDialog()
        again.findViewById<View>(R.id.tv_close).performClick()
        assertFalse(again.isShowing)
    }

    @Test
    fun historyKeepsTheNewestTwenty() {
        // Seeds twenty entries, h0 to h19, so one more translation goes past the limit.
        prefs.edit().putString("history", (0 until 20).joinToString(",", "[", "]") { "\"h$it\"" }).commit()
        val activity = start()
        activity.text().setText("x")
        activity.tap(R.id.ll_roar)
        // No entry contains a comma, so splitting on commas counts the entries.
        val kept = history().removeSurrounding("[", "]").split(",")
        assertEquals(20, kept.size)
        // The oldest entry, h0, is dropped from the front and the new translation is appended at
        // the end, which keeps the count at twenty.
        assertEquals("\"h1\"", kept.first())
        assertEquals("\"${activity.text().text}\"", kept.last())
    }
}
