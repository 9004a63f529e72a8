/*
 * Lists clones in a RecyclerView whose adapter edits the white list; the list is written to
 * preferences whenever the screen pauses.
 */
package com.taldera.dualspace.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.taldera.dualspace.business.BusinessManager
import com.taldera.dualspace.adapter.WhiteListAdapter

/** The clones to leave running on clear; the checks are kept when the screen is left. */
class WhiteListActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = WhiteListAdapter(this)
        setContentView(list)
    }

    override fun onPause() {
        super.onPause()
        // Pausing covers leaving by Back, home or another screen, so every exit persists the
        // checks the adapter made.
        BusinessManager.saveWhiteList()
    }
}
