/*
 * Prompt dialog with a name field shown, prefilled with the item's current name by setAppItem.
 */
package com.taldera.dualspace.dialog

import android.content.Context
import android.view.View
import android.widget.EditText
import com.taldera.dualspace.R
import com.taldera.dualspace.model.AppItem

class RenameDialog(context: Context) : PromptDialog(context) {
    /**
     * Public so callers read the edited name; the field sits in the shared prompt layout.
     */
    val nameInput: EditText = findViewById(R.id.et_name)

    init {
        nameInput.visibility = View.VISIBLE
    }

    override fun setAppItem(item: AppItem) {
        super.setAppItem(item)
        nameInput.setText(item.name)
    }
}
