/*
 * Drives the pet screen behind the third tab through MainActivity, with pets saved by Gson as a
 * JSON array under "pets" in the multi_pets preferences. The tests cover moving data from the
 * older pet_profile and pet_checkin stores, editing a pet and its labels, picking pictures, and
 * adding pets with and without the reward ad. They also cover pet tabs, recent activities, growth
 * records and daily check-ins. A restart is a new MainActivity reading the same preferences, and
 * the ad flag and Glide are reset after each test.
 */
package com.pridenex.syyz.ratio

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pridenex.syyz.MainActivity
import com.pridenex.syyz.R
import com.pridenex.syyz.dial.CustomDialog
import com.pridenex.syyz.splash.SerialConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RatioFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Uses the yyyy-MM-dd form, so it can be written as the pet_checkin date and found inside the
     * saved JSON.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    @After
    fun tearDown() {
        SerialConfig.adFlag = 0
        // Glide keeps a process-wide instance, and tearing it down keeps one test's image loads
        // from reaching the next test.
        Glide.tearDown()
    }

    /**
     * Runs queued main-thread work and advances the virtual clock by one second.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun start(): Activity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_ratio).performClick()
        idle()
        return activity
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Gson returns null for an empty string, so this is only called after the screen has saved at
     * least one pet.
     */
    private fun pets() = Gson().fromJson(
        app.getSharedPreferences("multi_pets", Context.MODE_PRIVATE).getString("pets", ""), Array<PetProfile>::class.java
    ).toList()

    /** Fills the open dialog's fields by id, then taps its confirm button. */
    private fun confirm(vararg fields: Pair<Int, String>, dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()) {
        fields.forEach { (id, value) -> dialog.findViewById<EditText>(id).setText(value) }
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        idle()
    }

    /** Answers the document picker with a small picture and returns its uri. */
    private fun pickPicture(activity: Activity, name: String): Uri {
        // The screen starts the picker for a result. The test takes that request and answers it
        // itself.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        val uri = Uri.parse("content://pictures/$name")
        val png = ByteArrayOutputStream()
        // A real 8 by 8 PNG, so the image loader has bytes it can decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        // The shadow content resolver serves fresh copies of these bytes each time the uri is
        // opened.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { png.toByteArray().inputStream() }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        return uri
    }

    /**
     * Image loading finishes off the main thread. This polls up to 50 times, idling the looper and
     * sleeping 100 ms each time, for about five seconds in all, until the view holds a drawable
     * other than before.
     */
    private fun awaitPicture(view: ImageView, before: Any?) {
        repeat(50) {
            idle()
            if (view.drawable != null && view.drawable !== before) return
            Thread.sleep(100)
        }
        throw AssertionError("no picture loaded")
    }

    @Test
    fun firstStartSavesOneUnnamedPet() {
        val activity = start()
        // A fresh start shows one pet with the default name and no tab strip, and that pet is
        // already saved.
        assertEquals("未命名", activity.text(R.id.tv_pet_name))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hsv_tabs).visibility)
        assertEquals(listOf("未命名"), pets().map { it.name })
    }

    @Test
    fun migratesThePetOfTheOlderStores() {
        // Seeds the older stores: the profile with a JSON list of activities, plus a check-in
        // store dated today with feed done.
        app.getSharedPreferences("pet_profile", Context.MODE_PRIVATE).edit()
            .putString("name", "旺财").putString("info", "狗 · 公 · 3岁").putString("weight", "体重 5 kg")
            .putString("activities", """[{"event":"打针","date":"2026 年 1 月 1 日"}]""").commit()
        app.getSharedPreferences("pet_checkin", Context.MODE_PRIVATE).edit()
            .putString("date", today).putBoolean("feed", true).commit()
        val activity = start()
        assertEquals("狗 · 公 · 3岁", activity.text(R.id.tv_pet_info))
        // The feed check-in carries over because its stored date is today.
        assertEquals("已完成", activity.text(R.id.tv_checkin_feed_status))
        // single() also checks that the migration made exactly one pet.
        val pet = pets().single()
        assertEquals(listOf("旺财", "体重 5 kg", "打针"), listOf(pet.name, pet.weight, pet.activities.single().event))
        assertTrue(pet.feedDone)
    }

    @Test
    fun editFormatsTheLabelsAndPrefillsFromThem() {
        start().tap(R.id.iv_edit)
        confirm(R.id.et_pet_name to "咪咪", R.id.et_pet_species to "猫", R.id.et_pet_gender to "母",
            R.id.et_pet_age to "2", R.id.et_pet_weight to "4.5")
        val activity = start()
        // Species, gender and age are joined with " · ", and a bare number age such as 2 gets 岁
        // appended.
        assertEquals("猫 · 母 · 2岁", activity.text(R.id.tv_pet_info))
        assertEquals("体重 4.5 kg", activity.text(R.id.tv_pet_weight))
        activity.tap(R.id.iv_edit)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The edit dialog is prefilled by taking the labels apart again, so the age becomes 2 and
        // the weight 4.5. Health was never set, so its field is empty.
        assertEquals(listOf("咪咪", "猫", "2", "", "4.5"),
            listOf(R.id.et_pet_name, R.id.et_pet_species, R.id.et_pet_age, R.id.et_pet_health, R.id.et_pet_weight)
                .map { dialog.findViewById<EditText>(it).text.toString() })
        // Only age and weight change; the other fields keep their prefilled values.
        confirm(R.id.et_pet_age to "6月", R.id.et_pet_weight to "")
        // An age typed with its own unit, such as 6月, is shown as typed.
        assertEquals("猫 · 母 · 6月", activity.text(R.id.tv_pet_info))
        // An empty weight shows as a question mark.
        assertEquals("体重 ? kg", activity.text(R.id.tv_pet_weight))
    }

    @Test
    fun avatarIsPickedWithTheDocumentPicker() {
        val activity = start()
        val avatar = activity.findViewById<ImageView>(R.id.iv_pet_avatar)
        // The drawable shown before picking, so that awaitPicture waits for a different one.
        val header = avatar.drawable
        activity.tap(R.id.iv_edit)
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.iv_pet_avatar_edit).performClick()
        val uri = pickPicture(activity, "avatar")
        // Confirming with no field changed still saves the picked avatar, stored as the uri's
        // string.
        confirm()
        awaitPicture(avatar, header)
        assertEquals(uri.toString(), pets().single().avatarUri)
    }

    @Test
    fun cancellingAnUnnamedNewPetDropsIt() {
        val activity = start()
        activity.tap(R.id.iv_add)
        // The add tap already puts a second tab in the strip while its edit dialog is open.
        assertEquals(2, activity.findViewById<ViewGroup>(R.id.ll_tabs_container).childCount)
        // Cancelling a new pet with no name removes it, which leaves one pet and no tab strip.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hsv_tabs).visibility)
        assertEquals("未命名", activity.text(R.id.tv_pet_name))
        assertEquals(listOf("未命名"), pets().map { it.name })
    }

    @Test
    fun withAdsAPetIsAddedAfterTheRewardAd() {
        // Set before starting, so the screen is built with ads on and puts one view into the feed
        // container.
        SerialConfig.adFlag = 1
        val activity = start()
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.feed_container).childCount)
        activity.tap(R.id.iv_add)
        // With ads on, adding first shows a CustomDialog prompt. After its ok button is tapped,
        // the new pet's edit dialog is the latest alert dialog.
        val prompt = ShadowDialog.getLatestDialog() as CustomDialog
        assertEquals("系统提示", prompt.findViewById<TextView>(R.id.tv_title).text)
        prompt.findViewById<View>(R.id.ok).performClick()
        confirm(R.id.et_pet_name to "豆豆")
        assertEquals(listOf("未命名", "豆豆"), pets().map { it.name })
    }

    @Test
    fun aDialogWithoutALayoutShowsInItsTheme() {
        // The dialog is built with only a theme and no layout. It must still show, with a
        // transparent window background.
        val dialog = CustomDialog(start(), R.style.customDialog)
        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals(Color.TRANSPARENT, (dialog.window!!.decorView.background as ColorDrawable).color)
    }

    @Test
    fun tabsSwitchPetsThatKeepTheirOwnDataAcrossRestarts() {
        start().run {
            tap(R.id.iv_add)
            confirm(R.id.et_pet_name to "豆豆")
            tap(R.id.ll_checkin_walk)
        }
        val activity = start()
        val tabs = activity.findViewById<ViewGroup>(R.id.ll_tabs_container)
        // After the restart the screen opens on 豆豆, the pet added and checked in last.
        assertEquals("豆豆", activity.text(R.id.tv_pet_name))
        assertEquals("已完成", activity.text(R.id.tv_checkin_walk_status))
        tabs.getChildAt(0).performClick()
        assertEquals("未命名", activity.text(R.id.tv_pet_name))
        // The first pet's walk was never checked in, so check-ins are kept per pet.
        assertEquals("未完成", activity.text(R.id.tv_checkin_walk_status))
        tabs.getChildAt(1).performClick()
        assertEquals("已完成", activity.text(R.id.tv_checkin_walk_status))
    }

    /** Picks a day in January 2026 for the open dialog and returns that dialog. */
    private fun pickDate(dateId: Int, day: Int): AlertDialog {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<View>(dateId).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so 0 is January.
        picker.updateDate(2026, 0, day)
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        idle()
        return dialog
    }

    @Test
    fun recentActivitiesNeedADateAndAnEventAndListNewestFirst() {
        start().run {
            tap(R.id.ll_add_recent_activity)
            // Confirming with nothing filled toasts about the date first, so the date is checked
            // before the event.
            confirm()
            assertEquals("请选择日期", ShadowToast.getTextOfLatestToast())
            val dialog = pickDate(R.id.et_activity_date, 5)
            // The same dialog stays open after a refused confirm and is filled in again.
            confirm(dialog = dialog)
            assertEquals("请输入事件", ShadowToast.getTextOfLatestToast())
            confirm(R.id.et_activity_event to "洗澡", dialog = dialog)
            tap(R.id.ll_add_recent_activity)
            confirm(R.id.et_activity_event to "体检", dialog = pickDate(R.id.et_activity_date, 6))
        }
        val rows = start().findViewById<ViewGroup>(R.id.ll_recent_activities)
        // Day 6 was added last and also has the later date, and it is listed first.
        assertEquals(listOf("体检", "洗澡"), (0..1).map { rows.getChildAt(it).text(R.id.tv_activity_event) })
        assertEquals("2026 年 1 月 6 日", rows.getChildAt(0).text(R.id.tv_activity_date))
        val lines = listOf(R.id.v_top_line, R.id.v_bottom_line)
        // The first row hides its top timeline line and the last row hides its bottom one, so the
        // line runs only between rows.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), lines.map { rows.getChildAt(0).findViewById<View>(it).visibility })
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), lines.map { rows.getChildAt(1).findViewById<View>(it).visibility })
    }

    @Test
    fun growthRecordsShowTheirPictureOnlyWhenOneWasPicked() {
        val activity = start()
        activity.tap(R.id.ll_add_growth_record)
        confirm(R.id.et_record_event to "出生", dialog = pickDate(R.id.tv_record_date, 1))
        activity.tap(R.id.ll_add_growth_record)
        // Tapping the image area in the second record's dialog opens the picker.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.rl_record_image_container).performClick()
        val uri = pickPicture(activity, "record")
        confirm(R.id.et_record_event to "满月", dialog = pickDate(R.id.tv_record_date, 2))
        val rows = activity.findViewById<ViewGroup>(R.id.ll_growth_records)
        // Row 0 is the record with the picture, the later one. The saved list has the same order,
        // newest first.
        awaitPicture(rows.getChildAt(0).findViewById(R.id.iv_record_image), null)
        assertEquals(View.GONE, rows.getChildAt(1).findViewById<View>(R.id.iv_record_image).visibility)
        assertEquals(listOf(uri.toString(), null), pets().single().records.map { it.imageUri })
    }

    @Test
    fun checkInsAreDoneForTodayAndResetOnANewDay() {
        start().run {
            listOf(R.id.ll_checkin_feed, R.id.ll_checkin_bath, R.id.ll_checkin_walk, R.id.ll_checkin_medication).forEach { tap(it) }
        }
        val statuses = listOf(R.id.tv_checkin_feed_status, R.id.tv_checkin_bath_status, R.id.tv_checkin_walk_status, R.id.tv_checkin_medication_status)
        assertEquals(List(4) { "已完成" }, start().run { statuses.map { text(it) } })

        val prefs = app.getSharedPreferences("multi_pets", Context.MODE_PRIVATE)
        // Replaces every stored occurrence of today's date with a long-past day, so the next start
        // sees a new day and clears the check-ins.
        prefs.edit().putString("pets", prefs.getString("pets", "")!!.replace(today, "2000-01-01")).commit()
        assertEquals(List(4) { "未完成" }, start().run { statuses.map { text(it) } })
        // The reset is saved as well as shown.
        assertFalse(pets().single().feedDone)
    }
}
