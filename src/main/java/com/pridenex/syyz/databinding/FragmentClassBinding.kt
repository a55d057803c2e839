package com.pridenex.syyz.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.pridenex.syyz.R

/**
 * View binding of fragment_class, written as the Android build plugin would make it.
 */
class FragmentClassBinding private constructor(val root: View) {
    val llFunction: LinearLayout = root.findViewById(R.id.ll_function)
    val rvClass: RecyclerView? = root.findViewById(R.id.rv_class)
    val feedContainer: FrameLayout = root.findViewById(R.id.feed_container)

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentClassBinding(view)
    }
}
