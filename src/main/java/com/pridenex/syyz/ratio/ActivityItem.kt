/*
 * Holds one activity entry as an event text and a date text.
 */
package com.pridenex.syyz.ratio

data class ActivityItem(val event: String, val date: String)
