/*
 * Steps through the guide_pages strings with one button, relabeling it on the last page; a further
 * click there clears the new-user flag and finishes.
 */
package com.taldera.dualspace.guide

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView
import com.taldera.dualspace.R
import com.taldera.dualspace.utils.PrefsHelper

/** The new user's guide: a page at a time, then start ends the new-user state. */
class UserGuideActivity : AppCompatActivity() {
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_guide)
        val pages = resources.getStringArray(R.array.guide_pages)
        val text = findViewById<TextView>(R.id.tv_guide)
        val button = findViewById<Button>(R.id.btn_start)
        text.text = pages[0]
        button.setOnClickListener {
            // With three pages, the first two clicks show pages two and three, the second also
            // relabels, and the third click ends; with one page the first click ends.
            if (page < pages.size - 1) {
                text.text = pages[++page]
                if (page == pages.size - 1) button.setText(R.string.guide_start)
            } else {
                PrefsHelper.putBoolean("is_new_user", false)
                finish()
            }
        }
    }
}
