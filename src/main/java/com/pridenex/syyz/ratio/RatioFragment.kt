/*
 * Runs a pet-profile screen that keeps several pets in memory, shows one at a time, and saves the
 * whole list as JSON in SharedPreferences. The selected pet's data sits in the screen labels, the
 * two lists and the four check-in flags; loadCurrentPet fills these from
 * petsList[currentPetIndex], and saveAllData copies them back into that profile before writing.
 * Any pet switch must therefore save first, then change the index, then load. The dialogs for
 * profile edits, timeline events and growth records change the same state and then call one of the
 * save wrappers. Daily check-in flags count only for the date saved with each pet.
 */
package com.pridenex.syyz.ratio

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.pridenex.syyz.ComRoundImageView
import com.pridenex.syyz.R
import com.pridenex.syyz.ad.AdUtil
import com.pridenex.syyz.base.EngineFragment
import com.pridenex.syyz.base.throttleClick
import com.pridenex.syyz.databinding.FragmentRatioBinding
import com.pridenex.syyz.dial.CustomDialog
import com.pridenex.syyz.splash.SerialConfig
import java.util.Calendar
import kotlin.math.max

class RatioFragment : EngineFragment<FragmentRatioBinding>(R.layout.fragment_ratio) {

    /**
     * Working copies of the selected pet's lists, newest first. The rendering methods read them,
     * and saveAllData copies them into the profile.
     */
    private val recentActivities = mutableListOf<ActivityItem>()
    private val growthRecords = mutableListOf<RecordItem>()

    /**
     * Avatar URI string for the selected pet. The image picker sets it before Confirm is pressed,
     * and saveAllData stores it, turning null into an empty string.
     */
    private var currentAvatarUri: String? = null
    private var currentRecordImageUri: String? = null
    /**
     * Today's check-in state for the selected pet. Tapping a row only ever sets a flag to true,
     * and loadCurrentPet resets all four when the stored date is not today.
     */
    private var isFeedDone = false
    private var isBathDone = false
    private var isWalkDone = false
    private var isMedicationDone = false

    /**
     * Image views inside the dialog that is open, kept so the picker callbacks can draw a preview.
     * They are reassigned each time the matching dialog opens.
     */
    private var ivEditAvatar: ComRoundImageView? = null
    private var ivRecordImageDialog: ComRoundImageView? = null

    /**
     * All pets, kept in memory. currentPetIndex selects the one shown, and the guards in
     * saveAllData and loadCurrentPet do nothing when it is outside petsList.indices.
     */
    private val petsList = mutableListOf<PetProfile>()
    private var currentPetIndex = 0

    /**
     * Avatar picker. It only sets currentAvatarUri and the dialog preview; the avatar on the main
     * page changes in the edit dialog's Confirm handler.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            try {
                // Keeps read access to the document URI after the app restarts, so a saved URI can
                // be loaded later. On SecurityException the URI is still stored.
                requireContext().contentResolver.takePersistableUriPermission(it, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
            currentAvatarUri = it.toString()
            // 仅更新弹窗中的本地预览，底部头像在点击确定后才更新
            ivEditAvatar?.let { iv ->
                Glide.with(this).load(it).into(iv)
            }
        }
    }

    /**
     * Photo picker for a growth record. It stores the chosen URI for the Confirm handler of the
     * record dialog and shows the preview view, which may start hidden.
     */
    private val pickRecordImageLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let {
            try {
                requireContext().contentResolver.takePersistableUriPermission(it, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
            currentRecordImageUri = it.toString()
            ivRecordImageDialog?.visibility = View.VISIBLE
            ivRecordImageDialog?.let { iv ->
                Glide.with(this).load(it).into(iv)
            }
        }
    }

    override fun initView() {
        // 编辑宠物资料
        binding.ivEdit?.throttleClick {
            showEditDialog()
        }

        // Adds a blank pet and opens the editor for it. When adFlag is 1, this only happens after
        // showPop reports a finished reward ad.
        binding.ivAdd?.throttleClick {
            if (SerialConfig.adFlag == 1){
                // The lambda runs from AdUtil's onSuccess. If the user declines or the ad fails,
                // no pet is added.
                showPop { // 广告回调，只有看完广告后才会执行
                    val newPet = PetProfile(name = "")
                    petsList.add(newPet)
                    currentPetIndex = petsList.size - 1
                    loadCurrentPet() // 加载新添加的空白宠物，该步骤会生成新宠物标签
                    showEditDialog() // 添加后自动弹出编辑对话框
                }
            }else{
                val newPet = PetProfile(name = "")
                petsList.add(newPet)
                currentPetIndex = petsList.size - 1
                loadCurrentPet() // 加载新添加的空白宠物，该步骤会生成新宠物标签
                showEditDialog() // 添加后自动弹出编辑对话框
            }
        }

        // 最近动态 - 新增
        binding.llAddRecentActivity?.throttleClick {
            // Dialog for a timeline event. The date field is a TextView filled only by the picker,
            // so its starting text is checked in the Confirm handler.
            val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_activity, null)
            val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val eventInput = dialogView.findViewById<EditText>(R.id.et_activity_event)
            val dateInput = dialogView.findViewById<TextView>(R.id.et_activity_date)
            val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
            val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)

            dateInput.setOnClickListener {
                val c = Calendar.getInstance()
                // Calendar months run from 0, hence m + 1; a picker month of 0 is shown as 1.
                DatePickerDialog(requireContext(), { _, y, m, d ->
                    dateInput.text = "$y 年 ${m + 1} 月 $d 日"
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
            }

            btnCancel.setOnClickListener { dialog.dismiss() }
            btnConfirm.setOnClickListener {
                val event = eventInput.text.toString().trim()
                val date = dateInput.text.toString().trim()
                // The date is checked before the event text. If the label still holds its
                // placeholder, no date was picked.
                if (date.isEmpty() || date == "请选择日期") {
                    Toast.makeText(requireContext(), "请选择日期", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (event.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入事件", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // Inserted at index 0, so the newest entry comes first; the list is redrawn and
                // then the whole pet list is saved.
                recentActivities.add(0, ActivityItem(event, date))
                updateRecentActivities()
                saveActivities()
                dialog.dismiss()
            }
            dialog.show()
        }

        // 成长纪录 - 新增
        binding.llAddGrowthRecord?.throttleClick {
            // Clears the photo left from an earlier record dialog, so a new record has no image
            // unless one is picked this time.
            currentRecordImageUri = null
            val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_record, null)
            val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Stored in a field so pickRecordImageLauncher can show the chosen photo in this
            // dialog.
            ivRecordImageDialog = dialogView.findViewById(R.id.iv_record_image)
            val flImageContainer = dialogView.findViewById<View>(R.id.rl_record_image_container)
            val eventInput = dialogView.findViewById<EditText>(R.id.et_record_event)
            val dateInput = dialogView.findViewById<TextView>(R.id.tv_record_date)
            val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
            val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)

            flImageContainer.setOnClickListener {
                pickRecordImageLauncher.launch(arrayOf("image/*"))
            }

            dateInput.setOnClickListener {
                val c = Calendar.getInstance()
                DatePickerDialog(requireContext(), { _, y, m, d ->
                    dateInput.text = "$y 年 ${m + 1} 月 $d 日"
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
            }

            btnCancel.setOnClickListener { dialog.dismiss() }
            btnConfirm.setOnClickListener {
                val event = eventInput.text.toString().trim()
                val date = dateInput.text.toString().trim()
                if (date.isEmpty() || date == "请选择日期") {
                    Toast.makeText(requireContext(), "请选择日期", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                if (event.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入事件", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // The image URI may be null, and updateGrowthRecords then hides the image for that
                // entry.
                growthRecords.add(0, RecordItem(currentRecordImageUri, event, date))
                updateGrowthRecords()
                saveRecords()
                dialog.dismiss()
            }
            dialog.show()
        }

        // 每日打卡
        binding.llCheckinFeed?.throttleClick { isFeedDone = true; saveCheckinData(); updateCheckinUI() }
        binding.llCheckinBath?.throttleClick { isBathDone = true; saveCheckinData(); updateCheckinUI() }
        binding.llCheckinWalk?.throttleClick { isWalkDone = true; saveCheckinData(); updateCheckinUI() }
        binding.llCheckinMedication?.throttleClick { isMedicationDone = true; saveCheckinData(); updateCheckinUI() }

        // A feed ad goes into feedContainer only when adFlag is 1.
        if (SerialConfig.adFlag == 1){
            AdUtil.requestFeedsAd(requireActivity(),binding.feedContainer)
        }
    }

    /**
     * Rebuilds the timeline from recentActivities each call. An empty list shows the empty-state
     * text instead.
     */
    private fun updateRecentActivities() {
        if (recentActivities.isEmpty()) {
            binding.tvNoRecentActivity?.visibility = View.VISIBLE
            binding.llRecentActivities?.visibility = View.GONE
        } else {
            binding.tvNoRecentActivity?.visibility = View.GONE
            binding.llRecentActivities?.visibility = View.VISIBLE
            binding.llRecentActivities?.removeAllViews()

            recentActivities.forEachIndexed { index, item ->
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_recent_activity, binding.llRecentActivities, false)
                val tvEvent = view.findViewById<TextView>(R.id.tv_activity_event)
                val tvDate = view.findViewById<TextView>(R.id.tv_activity_date)
                val vTopLine = view.findViewById<View>(R.id.v_top_line)
                val vBottomLine = view.findViewById<View>(R.id.v_bottom_line)

                tvEvent.text = item.event
                tvDate.text = item.date

                // The first item hides its top connector and the last hides its bottom one. With
                // one item both are hidden, because index 0 is also size − 1.
                if (index == 0) vTopLine.visibility = View.INVISIBLE
                if (index == recentActivities.size - 1) vBottomLine.visibility = View.INVISIBLE

                binding.llRecentActivities?.addView(view)
            }
        }
    }

    /**
     * Rebuilds the growth-record views from growthRecords in list order, newest first, and shows
     * the empty-state text for an empty list.
     */
    private fun updateGrowthRecords() {
        if (growthRecords.isEmpty()) {
            binding.tvNoGrowthRecord?.visibility = View.VISIBLE
            binding.llGrowthRecords?.visibility = View.GONE
        } else {
            binding.tvNoGrowthRecord?.visibility = View.GONE
            binding.llGrowthRecords?.visibility = View.VISIBLE
            binding.llGrowthRecords?.removeAllViews()

            growthRecords.forEach { item ->
                val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_growth_record, binding.llGrowthRecords, false)
                val ivRecordImage = view.findViewById<ComRoundImageView>(R.id.iv_record_image)
                val tvEvent = view.findViewById<TextView>(R.id.tv_record_event)
                val tvDate = view.findViewById<TextView>(R.id.tv_record_date)

                // An empty or null URI hides the image. A failure while parsing or starting the
                // load also hides it.
                if (!item.imageUri.isNullOrEmpty()) {
                    ivRecordImage.visibility = View.VISIBLE
                    try {
                        Glide.with(this).load(Uri.parse(item.imageUri)).into(ivRecordImage)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ivRecordImage.visibility = View.GONE
                    }
                } else {
                    ivRecordImage.visibility = View.GONE
                }

                tvEvent.text = item.event
                tvDate.text = item.date

                binding.llGrowthRecords?.addView(view)
            }
        }
    }

    // 收集当前内存中的所有宠物列表 (petsList) 以及状态，
    // 一键保存到本地 SharedPreferences (multi_pets) 中。
    // 从而保证 App 重启后还能记得所有宠物的信息。
    private fun saveAllData() {
        // Does nothing when there is no valid selection, so nothing is written to preferences in
        // that case.
        if (petsList.isNotEmpty() && currentPetIndex in petsList.indices) {
            val curProfile = petsList[currentPetIndex]
            // Reads the profile back from the screen labels, so any placeholder text shown for an
            // empty field is what gets saved into the profile.
            curProfile.avatarUri = currentAvatarUri ?: ""
            curProfile.name = binding.tvPetName?.text?.toString() ?: ""
            curProfile.info = binding.tvPetInfo?.text?.toString() ?: ""
            curProfile.health = binding.tvPetHealth?.text?.toString() ?: ""
            curProfile.weight = binding.tvPetWeight?.text?.toString() ?: ""
            // Copies are stored so that later clear() and addAll() calls in loadCurrentPet do not
            // change this profile's lists.
            curProfile.activities = recentActivities.toMutableList()
            curProfile.records = growthRecords.toMutableList()

            curProfile.feedDone = isFeedDone
            curProfile.bathDone = isBathDone
            curProfile.walkDone = isWalkDone
            curProfile.medDone = isMedicationDone
            // Stamps today's local date in yyyy-MM-dd format. loadCurrentPet compares against this
            // to decide whether the flags still count.
            curProfile.checkinDate = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())

            val sp = requireContext().getSharedPreferences("multi_pets", android.content.Context.MODE_PRIVATE)
            // Writes the whole list plus the selected index in one asynchronous apply(); initData
            // reads both keys back.
            sp.edit()
                .putString("pets", GsonUtils.toJson(petsList))
                .putInt("currentIndex", currentPetIndex)
                .apply()
        }
    }

    /**
     * All four wrappers do the same full save, so the caller does not decide what gets written.
     */
    private fun savePetProfile() { saveAllData() }
    private fun saveActivities() { saveAllData() }
    private fun saveRecords() { saveAllData() }
    private fun saveCheckinData() { saveAllData() }

    /**
     * Makes petsList[currentPetIndex] the shown pet, then redraws the tabs. Without a valid index
     * it returns before changing anything.
     */
    private fun loadCurrentPet() {
        if (petsList.isEmpty() || currentPetIndex !in petsList.indices) return
        val profile = petsList[currentPetIndex]
        currentAvatarUri = profile.avatarUri

        if (!currentAvatarUri.isNullOrEmpty()) {
            try {
                binding.ivPetAvatar?.let { iv ->
                    Glide.with(this).load(Uri.parse(currentAvatarUri)).into(iv)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            binding.ivPetAvatar?.setImageResource(R.mipmap.header)
        }

        // Empty fields show placeholder texts. showEditDialog and the Cancel logic compare the
        // labels against these exact strings.
        binding.tvPetName?.text = profile.name.ifEmpty { "姓名" }
        binding.tvPetInfo?.text = profile.info.ifEmpty { "种类 · 性别 · 年龄" }
        binding.tvPetHealth?.text = profile.health.ifEmpty { "健康" }
        binding.tvPetWeight?.text = profile.weight.ifEmpty { "体重 ? kg" }

        recentActivities.clear()
        recentActivities.addAll(profile.activities)
        updateRecentActivities()

        growthRecords.clear()
        growthRecords.addAll(profile.records)
        updateGrowthRecords()

        // If the saved check-in date is not today, all four flags are cleared and saved at once,
        // so the next load treats them as reset.
        val todayStr = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date())
        if (profile.checkinDate == todayStr) {
            isFeedDone = profile.feedDone
            isBathDone = profile.bathDone
            isWalkDone = profile.walkDone
            isMedicationDone = profile.medDone
        } else {
            isFeedDone = false
            isBathDone = false
            isWalkDone = false
            isMedicationDone = false
            saveAllData()
        }
        updateCheckinUI()

        // Called last so the tab highlight matches the new currentPetIndex.
        buildTabs()
    }

    /**
     * Tabs appear only with two or more pets. With zero or one pet the strip is hidden and left as
     * it was.
     */
    private fun buildTabs() {
        if (petsList.size <= 1) {
            binding.hsvTabs?.visibility = View.GONE
            return
        }
        binding.hsvTabs?.visibility = View.VISIBLE
        binding.llTabsContainer?.removeAllViews()

        for (i in petsList.indices) {
            val tab = TextView(requireContext()).apply {
                // A pet with an empty name gets a fallback label, and the selected index gets the
                // highlighted style.
                text = petsList[i].name.ifEmpty { "新宠物" }
                textSize = 14f
                val hPadding = com.blankj.utilcode.util.SizeUtils.dp2px(16f)
                val vPadding = com.blankj.utilcode.util.SizeUtils.dp2px(6f)
                setPadding(hPadding, vPadding, hPadding, vPadding)
                if (i == currentPetIndex) {
                    setTextColor(Color.parseColor("#1b7fe4"))
                    setBackgroundResource(R.drawable.shape_tab_selected)
                } else {
                    setTextColor(Color.parseColor("#999999"))
                    setBackgroundColor(Color.TRANSPARENT)
                }
                setOnClickListener {
                    // Tapping the tab already selected does nothing. Otherwise the outgoing pet is
                    // saved first, because loadCurrentPet replaces the labels and lists that
                    // saveAllData reads.
                    if (currentPetIndex != i) {
                        saveAllData()   // 切换前先保存当前宠物
                        currentPetIndex = i
                        loadCurrentPet() // 加载选中宠物
                    }
                }
            }
            binding.llTabsContainer?.addView(tab)
        }
    }

    /**
     * Opens the profile editor with fields parsed back from the main-page labels, not from the
     * PetProfile. Confirm writes the labels and saves; Cancel may drop a pet that was never named.
     */
    private fun showEditDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_pet, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Kept in a field so pickImageLauncher can update this preview. A failed load falls back
        // to the default header image.
        ivEditAvatar = dialogView.findViewById(R.id.iv_pet_avatar_edit)
        val etName = dialogView.findViewById<EditText>(R.id.et_pet_name)
        val etSpecies = dialogView.findViewById<EditText>(R.id.et_pet_species)
        val etGender = dialogView.findViewById<EditText>(R.id.et_pet_gender)
        val etAge = dialogView.findViewById<EditText>(R.id.et_pet_age)
        val etHealth = dialogView.findViewById<EditText>(R.id.et_pet_health)
        val etWeight = dialogView.findViewById<EditText>(R.id.et_pet_weight)
        val btnCancel = dialogView.findViewById<TextView>(R.id.btn_cancel)
        val btnConfirm = dialogView.findViewById<TextView>(R.id.btn_confirm)

        if (!currentAvatarUri.isNullOrEmpty()) {
            try {
                ivEditAvatar?.let { iv ->
                    Glide.with(this).load(Uri.parse(currentAvatarUri)).error(R.mipmap.header).into(iv)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ivEditAvatar?.setImageResource(R.mipmap.header)
            }
        } else {
            ivEditAvatar?.setImageResource(R.mipmap.header)
        }
        ivEditAvatar?.throttleClick {
            pickImageLauncher.launch(arrayOf("image/*"))
        }

        // A label equal to its placeholder becomes an empty field, so the placeholder is not
        // edited as real text.
        val initialName = binding.tvPetName?.text.toString()
        etName.setText(if (initialName == "姓名") "" else initialName)

        val initialInfo = binding.tvPetInfo?.text?.toString() ?: ""
        // Splits the combined info label back into three fields. For example, "cat · F · 2岁" gives
        // species "cat", gender "F" and age "2". Any other number of parts leaves all three fields
        // empty.
        val parts = if (initialInfo == "种类 · 性别 · 年龄") emptyList() else initialInfo.split(" · ")
        if (parts.size == 3) {
            etSpecies.setText(parts[0])
            etGender.setText(parts[1])
            etAge.setText(parts[2].replace("岁", ""))
        }

        val initialHealth = binding.tvPetHealth?.text.toString()
        etHealth.setText(if (initialHealth == "健康") "" else initialHealth)

        val initialWeight = binding.tvPetWeight?.text?.toString() ?: ""
        // Undoes the format built in Confirm: "体重 4.5 kg" gives "4.5", and the "?" placeholder
        // gives an empty field.
        var weightVal = initialWeight.replace("体重", "").replace("kg", "").trim()
        if (weightVal == "?") weightVal = ""
        etWeight.setText(weightVal)

        btnCancel.setOnClickListener {
            // A name label still showing its placeholder marks an unnamed pet, such as one just
            // added. Cancel removes it, and a default pet is added back if the list would be
            // empty.
            if (binding.tvPetName?.text.toString() == "姓名") {
                petsList.removeAt(currentPetIndex)
                if (petsList.isEmpty()) {
                    petsList.add(PetProfile(name = "姓名"))
                }
                // After removal the last pet is selected. For example, 3 pets with index 2 removed
                // leaves 2 pets and index 1.
                currentPetIndex = max(0, petsList.size - 1)
                loadCurrentPet()
                savePetProfile()
            }
            dialog.dismiss()
        }

        btnConfirm.setOnClickListener {
            // 在此刻更新主页面的头像、姓名、信息等，并保存宠物列表
            if (!currentAvatarUri.isNullOrEmpty()) {
                // Only a non-empty avatar URI is drawn; otherwise the main avatar keeps whatever
                // it showed before.
                try {
                    binding.ivPetAvatar?.let { iv ->
                        Glide.with(this).load(Uri.parse(currentAvatarUri)).into(iv)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Empty inputs are turned back into placeholders, keeping the label format that this
            // dialog parses when it opens next.
            binding.tvPetName?.text = etName.text.toString().ifEmpty { "姓名" }
            val species = etSpecies.text.toString().ifEmpty { "种类" }
            val gender = etGender.text.toString().ifEmpty { "性别" }
            var age = etAge.text.toString().ifEmpty { "年龄" }
            // A bare number gets the year suffix: "3" becomes "3岁". Values that already have a
            // year, month or day unit, or the age placeholder, are left as they are.
            if (!age.contains("岁") && !age.contains("月") && !age.contains("天") && age != "年龄") {
                age += "岁"
            }
            binding.tvPetInfo?.text = "$species · $gender · $age"
            binding.tvPetHealth?.text = etHealth.text.toString().ifEmpty { "健康" }
            var weight = etWeight.text.toString().trim()
            // An entry of "4.5" becomes "体重 4.5 kg". An empty entry or "?" shows the
            // unknown-weight placeholder.
            if (weight.isNotEmpty() && weight != "?") {
                weight = "体重 $weight kg"
            } else {
                weight = "体重 ? kg"
            }
            binding.tvPetWeight?.text = weight

            savePetProfile() // 持久化宠物资料
            buildTabs()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Shows each flag as a done or not-done label, blue for done and grey for not done.
     */
    private fun updateCheckinUI() {
        val grayColor = Color.parseColor("#cccccc")
        val blueColor = Color.parseColor("#1b7fe4")

        binding.tvCheckinFeedStatus?.text = if (isFeedDone) "已完成" else "未完成"
        binding.tvCheckinFeedStatus?.setTextColor(if (isFeedDone) blueColor else grayColor)

        binding.tvCheckinBathStatus?.text = if (isBathDone) "已完成" else "未完成"
        binding.tvCheckinBathStatus?.setTextColor(if (isBathDone) blueColor else grayColor)

        binding.tvCheckinWalkStatus?.text = if (isWalkDone) "已完成" else "未完成"
        binding.tvCheckinWalkStatus?.setTextColor(if (isWalkDone) blueColor else grayColor)

        binding.tvCheckinMedicationStatus?.text = if (isMedicationDone) "已完成" else "未完成"
        binding.tvCheckinMedicationStatus?.setTextColor(if (isMedicationDone) blueColor else grayColor)
    }

    /**
     * Fills petsList from the "multi_pets" preferences, or else from the single-pet preferences,
     * then shows the selected pet.
     */
    override fun initData() {
        val sp = requireContext().getSharedPreferences("multi_pets", android.content.Context.MODE_PRIVATE)
        val jsonStr = sp.getString("pets", "")

        // With no saved list, builds a single pet from the "pet_profile" and "pet_checkin"
        // preferences.
        if (jsonStr.isNullOrEmpty()) {
            // 兼容旧的单宠物存储结构（pet_profile / pet_checkin），迁移进宠物列表
            val oldProfileSp = requireContext().getSharedPreferences("pet_profile", android.content.Context.MODE_PRIVATE)
            val oldCheckinSp = requireContext().getSharedPreferences("pet_checkin", android.content.Context.MODE_PRIVATE)
            val defaultName = oldProfileSp.getString("name", "") ?: ""
            // The older data is used only if it has a real name; otherwise one default pet is
            // created.
            if (defaultName.isNotEmpty() && defaultName != "姓名") {
                val initialPet = PetProfile(name = defaultName)
                initialPet.avatarUri = oldProfileSp.getString("avatar", "") ?: ""
                initialPet.info = oldProfileSp.getString("info", "") ?: ""
                initialPet.health = oldProfileSp.getString("health", "") ?: ""
                initialPet.weight = oldProfileSp.getString("weight", "") ?: ""
                val actsJson = oldProfileSp.getString("activities", "")
                if (!actsJson.isNullOrEmpty()) {
                    initialPet.activities = GsonUtils.fromJson(actsJson, object: TypeToken<MutableList<ActivityItem>>(){}.type)
                }
                val recsJson = oldProfileSp.getString("records", "")
                if (!recsJson.isNullOrEmpty()) {
                    initialPet.records = GsonUtils.fromJson(recsJson, object: TypeToken<MutableList<RecordItem>>(){}.type)
                }
                initialPet.checkinDate = oldCheckinSp.getString("date", "") ?: ""
                initialPet.feedDone = oldCheckinSp.getBoolean("feed", false)
                initialPet.bathDone = oldCheckinSp.getBoolean("bath", false)
                initialPet.walkDone = oldCheckinSp.getBoolean("walk", false)
                initialPet.medDone = oldCheckinSp.getBoolean("medication", false)
                petsList.add(initialPet)
            } else {
                petsList.add(PetProfile(name = "未命名"))
            }
            currentPetIndex = 0
        } else {
            petsList.clear()
            val type = object : TypeToken<MutableList<PetProfile>>() {}.type
            val loadedList: MutableList<PetProfile> = GsonUtils.fromJson(jsonStr, type)
            petsList.addAll(loadedList)
            // A saved index at or past the list size falls back to 0.
            currentPetIndex = sp.getInt("currentIndex", 0)
            if (currentPetIndex >= petsList.size) {
                currentPetIndex = 0
            }
        }
        loadCurrentPet()
        // Saving writes "pets", so later starts take the other branch. It runs after
        // loadCurrentPet, since saveAllData reads the pet back from the labels.
        if (jsonStr.isNullOrEmpty()) saveAllData()
    }
    /**
     * Shows a prompt offering an ad to unlock the action. onConfirm runs only from the reward ad's
     * onSuccess.
     */
    private fun showPop(onConfirm: () -> Unit = {}) {
        val pop = CustomDialog(requireActivity(), R.style.customDialog, R.layout.medium_pop_with_title)
        pop.show()
        val cancel = pop.findViewById<TextView>(R.id.cancel)
        val ok = pop.findViewById<TextView>(R.id.ok)
        val content = pop.findViewById<TextView>(R.id.tv_content)
        pop.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pop.findViewById<TextView>(R.id.tv_title).text = "系统提示"
        content.text = "观看1次广告解锁此功能"
        ok.text = "确定"
        cancel.text = "取消"
        ok.setOnClickListener {
            pop.dismiss()
            // The prompt closes before the ad is requested. Nothing else is reported to the
            // caller.
            AdUtil.requestRewardAd(requireActivity(), object : AdUtil.AdListener {
                override fun onSuccess() {
                    onConfirm() // 只有观看完广告后才执行回调
                }
                // On failure nothing happens, so the locked action is simply not performed.
                override fun onFailure() {}
            })
        }
        cancel.setOnClickListener { pop.dismiss() }
    }
}
