/*
 * Holds one pet's editable profile: its text fields, its activity and record lists, a check-in
 * date string and four care-done flags.
 */
package com.pridenex.syyz.ratio

import java.util.UUID

/**
 * Leaving out id gives each new instance a random UUID string.
 */
data class PetProfile(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "",
    var avatarUri: String = "",
    var info: String = "",
    var health: String = "",
    var weight: String = "",
    var activities: MutableList<ActivityItem> = mutableListOf(),
    var records: MutableList<RecordItem> = mutableListOf(),
    var checkinDate: String = "",
    var feedDone: Boolean = false,
    var bathDone: Boolean = false,
    var walkDone: Boolean = false,
    var medDone: Boolean = false
)
