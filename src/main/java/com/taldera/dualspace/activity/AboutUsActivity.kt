/*
 * Shows a single centered text built from the app's name and installed version; the view is made
 * in code, with no layout file.
 */
package com.taldera.dualspace.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.widget.TextView
import com.taldera.dualspace.R

/** The app's name and version. */
class AboutUsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Flags 0 ask for no extra package details, since only versionName is read.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            text = getString(R.string.about_text, getString(R.string.app_name), version)
        })
    }
}
