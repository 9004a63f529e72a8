/*
 * Fades each page by its distance from the centre: 1 at the centre, 0.5 one page away or farther.
 */
package com.taldera.dualspace.view.transformer

import android.support.v4.view.ViewPager
import android.view.View

/** Fades a page as it leaves the middle. */
class PageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1f - Math.min(1f, Math.abs(position)) / 2
    }
}
