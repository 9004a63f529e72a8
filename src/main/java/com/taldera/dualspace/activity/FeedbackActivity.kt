/*
 * Sends the typed feedback through whichever email app the user picks, with the app's name as
 * subject; blank text is refused with a toast and the screen stays open.
 */
package com.taldera.dualspace.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import com.taldera.dualspace.R
import com.taldera.dualspace.ext.showToast

/** A text field whose text goes to an email app. */
class FeedbackActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        val input = findViewById<EditText>(R.id.et_feedback)
        findViewById<android.view.View>(R.id.btn_send).setOnClickListener {
            // Trimming first makes input of only spaces count as empty.
            val text = input.text.toString().trim()
            if (text.isEmpty()) {
                showToast(getString(R.string.feedback_empty))
            } else {
                // A bare mailto URI with no address lets only email apps answer SENDTO; the
                // activity finishes right after handing off.
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, text))
                finish()
            }
        }
    }
}
