/*
 * Holds one record: an image URI string that may be null, plus event and date texts.
 */
package com.pridenex.syyz.ratio

data class RecordItem(val imageUri: String?, val event: String, val date: String)
