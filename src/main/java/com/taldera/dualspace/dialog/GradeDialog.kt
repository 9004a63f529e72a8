/*
 * Both buttons record the rating as answered before closing, so shouldShowGrade stays false
 * afterwards; only confirm also opens the store page.
 */
package com.taldera.dualspace.dialog

import android.app.Activity
import android.view.View
import com.taldera.dualspace.R
import com.taldera.dualspace.market.StoreHelper

/** Asks for a rating; either answer ends the asking (GuideState). */
class GradeDialog(activity: Activity) : PromptDialog(activity) {
    init {
        setTitleText(activity.getString(R.string.grade_title))
        setMessageText(activity.getString(R.string.grade_message))
        setConfirmListener(View.OnClickListener {
            GuideState.onGraded()
            StoreHelper.openStore(activity)
            dismiss()
        })
        setCancelListener(View.OnClickListener {
            GuideState.onGraded()
            dismiss()
        })
    }
}
