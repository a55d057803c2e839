/*
 * Shows one course from the title, description and image resource passed as extras. start builds
 * that intent, so the extra keys used here and in start must stay the same.
 */
package com.pridenex.syyz.performance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pridenex.syyz.R

/**
 * Shows one course: its title, description and image.
 */
class ClassDetailActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_detail)
        // A missing extra gives null, which the TextView shows as empty text.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tv_desc).text = intent.getStringExtra("desc")
        // With no imgRes extra the id defaults to 0, and setImageResource(0) leaves the view with
        // no image.
        findViewById<ImageView>(R.id.iv_cover).setImageResource(intent.getIntExtra("imgRes", 0))
    }

    companion object {
        fun start(context: Context, title: String, desc: String, imgRes: Int) {
            context.startActivity(
                Intent(context, ClassDetailActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("desc", desc)
                    .putExtra("imgRes", imgRes)
            )
        }
    }
}
