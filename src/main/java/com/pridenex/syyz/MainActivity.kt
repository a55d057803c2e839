/*
 * Holds three screens in one container, each tagged "0" to "2" in the same order as the tab ids. A
 * tab click shows only the matching screen and recolours the tab labels.
 */
package com.pridenex.syyz

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.pridenex.syyz.homepage.HomePageFragment
import com.pridenex.syyz.performance.ClassFragment
import com.pridenex.syyz.ratio.RatioFragment

/**
 * The three screens stay added; a tab shows its own and hides the other two.
 */
class MainActivity : FragmentActivity(R.layout.activity_main) {

    private val tabIds = listOf(R.id.tab_home, R.id.tab_class, R.id.tab_ratio)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on a fresh start. After recreation the fragment manager restores the three
        // fragments itself, so adding them again would duplicate them.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_content, HomePageFragment(), "0")
                .add(R.id.fl_content, ClassFragment(), "1")
                .add(R.id.fl_content, RatioFragment(), "2")
                .commitNow()
        }
        tabIds.forEachIndexed { i, id -> findViewById<TextView>(id).setOnClickListener { showTab(i) } }
        showTab(0)
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tabIds.forEachIndexed { i, id ->
            val fragment = supportFragmentManager.findFragmentByTag("$i")!!
            if (i == index) transaction.show(fragment) else transaction.hide(fragment)
            findViewById<TextView>(id).setTextColor(Color.parseColor(if (i == index) "#1b7fe4" else "#999999"))
        }
        transaction.commit()
    }
}
