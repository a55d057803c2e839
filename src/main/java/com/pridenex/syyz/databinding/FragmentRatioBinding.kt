/*
 * Finds every view of the pet screen once, from the root view given to bind. The views cover the
 * pet header, the pet tab strip, the recent-activity and growth-record lists with their empty
 * labels, and the four daily check-ins with their status labels.
 */
package com.pridenex.syyz.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.pridenex.syyz.ComRoundImageView
import com.pridenex.syyz.R

/**
 * View binding of fragment_ratio, written as the Android build plugin would make it.
 */
class FragmentRatioBinding private constructor(val root: View) {
    /**
     * Typed as ComRoundImageView, so the avatar is drawn clipped to a circle.
     */
    val ivPetAvatar: ComRoundImageView? = root.findViewById(R.id.iv_pet_avatar)
    val tvPetName: TextView? = root.findViewById(R.id.tv_pet_name)
    val tvPetInfo: TextView? = root.findViewById(R.id.tv_pet_info)
    val tvPetHealth: TextView? = root.findViewById(R.id.tv_pet_health)
    val tvPetWeight: TextView? = root.findViewById(R.id.tv_pet_weight)
    val ivEdit: TextView? = root.findViewById(R.id.iv_edit)
    val ivAdd: TextView? = root.findViewById(R.id.iv_add)
    val hsvTabs: HorizontalScrollView? = root.findViewById(R.id.hsv_tabs)
    val llTabsContainer: LinearLayout? = root.findViewById(R.id.ll_tabs_container)
    val llAddRecentActivity: LinearLayout? = root.findViewById(R.id.ll_add_recent_activity)
    val tvNoRecentActivity: TextView? = root.findViewById(R.id.tv_no_recent_activity)
    val llRecentActivities: LinearLayout? = root.findViewById(R.id.ll_recent_activities)
    val llAddGrowthRecord: LinearLayout? = root.findViewById(R.id.ll_add_growth_record)
    val tvNoGrowthRecord: TextView? = root.findViewById(R.id.tv_no_growth_record)
    val llGrowthRecords: LinearLayout? = root.findViewById(R.id.ll_growth_records)
    val llCheckinFeed: LinearLayout? = root.findViewById(R.id.ll_checkin_feed)
    val llCheckinBath: LinearLayout? = root.findViewById(R.id.ll_checkin_bath)
    val llCheckinWalk: LinearLayout? = root.findViewById(R.id.ll_checkin_walk)
    val llCheckinMedication: LinearLayout? = root.findViewById(R.id.ll_checkin_medication)
    /**
     * The four status labels pair with the four check-in rows above, in the same order.
     */
    val tvCheckinFeedStatus: TextView? = root.findViewById(R.id.tv_checkin_feed_status)
    val tvCheckinBathStatus: TextView? = root.findViewById(R.id.tv_checkin_bath_status)
    val tvCheckinWalkStatus: TextView? = root.findViewById(R.id.tv_checkin_walk_status)
    val tvCheckinMedicationStatus: TextView? = root.findViewById(R.id.tv_checkin_medication_status)
    /**
     * Non-null, unlike every other field, so callers need no null check. A layout without this id
     * fails when bind runs rather than later.
     */
    val feedContainer: FrameLayout = root.findViewById(R.id.feed_container)

    /**
     * bind is static so it can be called by reflection with no instance.
     */
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentRatioBinding(view)
    }
}
