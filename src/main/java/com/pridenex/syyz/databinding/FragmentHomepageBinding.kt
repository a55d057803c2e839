/*
 * Looks up the home screen's views once, from the root view passed to bind. Every field is
 * nullable, so an id that is missing from the layout gives null instead of an error.
 */
package com.pridenex.syyz.databinding

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.pridenex.syyz.R

/**
 * View binding of fragment_homepage, written as the Android build plugin would make it.
 */
class FragmentHomepageBinding private constructor(val root: View) {
    val etContent: EditText? = root.findViewById(R.id.et_content)
    val llCopy: LinearLayout? = root.findViewById(R.id.ll_copy)
    val llPaste: LinearLayout? = root.findViewById(R.id.ll_paste)
    val llClear: LinearLayout? = root.findViewById(R.id.ll_clear)
    val llRoar: LinearLayout? = root.findViewById(R.id.ll_roar)
    val llRestore: LinearLayout? = root.findViewById(R.id.ll_restore)
    val llHistory: LinearLayout? = root.findViewById(R.id.ll_history)

    /**
     * bind is static so that it can be found and invoked by reflection with a null receiver.
     */
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentHomepageBinding(view)
    }
}
