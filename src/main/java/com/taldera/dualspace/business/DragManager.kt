/*
 * Runs the animations of an edit mode over a ViewPager whose pages are DragGridView grids. expand
 * shrinks the pager and drops an action bar of three items in from above, and collapse reverses
 * it. selectItem, slideIn, slideAway and dismissItem move the pager vertically and toggle the
 * selected ItemHolder. actionAt maps a window point to an action index through hitRect, which is
 * refreshed when those animations end. bindViews must run before any other method because the
 * views are lateinit, and statusListener must be set before expand or collapse.
 */
package com.taldera.dualspace.business

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.taldera.dualspace.App
import com.taldera.dualspace.R
import com.taldera.dualspace.model.AppItem
import com.taldera.dualspace.listener.DragStatusListener
import com.taldera.dualspace.utils.DensityUtil
import com.taldera.dualspace.view.gridview.DragGridView

class DragManager {
    /**
     * expand and collapse both call this, so it must be assigned before either runs.
     */
    lateinit var statusListener: DragStatusListener
    var screenshot: Bitmap? = null
    /**
     * Filled from the grid when the first expand starts and never cleared here, so later expands
     * reuse those rects.
     */
    var itemRects: SparseArray<Rect>? = null
    /**
     * The bar's bounds in its parent's coordinates, which is the frame actionAt converts touches
     * into.
     */
    val hitRect = Rect()
    var isExpanded = false
    private lateinit var viewPager: ViewPager
    private lateinit var actionView: View
    private lateinit var menu: View
    private lateinit var share: View
    /**
     * The index into itemHolders of the selected action; it is set by selectItem and
     * onPageSelected and must stay within 0..2.
     */
    var currentPosition: Int = 0
        private set

    /**
     * Holds shortcut, rename and uninstall in that order, and that order fixes the indices
     * actionAt returns.
     */
    val itemHolders = ArrayList<ItemHolder>()

    /**
     * Returns the pager to rest and hands the item to DragActionHandler at once, without waiting
     * for the 300 ms animation.
     */
    fun dragOut(appItem: AppItem) {
        getCurrentGridView().isExpanded = false
        val animator = ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, 0f)
        animator.duration = 300
        animator.start()
        DragActionHandler.handle(appItem)
    }

    fun restoreViewPager() {
        getCurrentGridView().isExpanded = false
        val animator = ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, 0f)
        animator.duration = 300
        animator.start()
    }

    /**
     * Over 300 ms, the bar moves from -actionHeight to 0, the pager scales to 0.92, and menu and
     * share fade out.
     */
    fun expand(gridView: DragGridView) {
        statusListener.onEnterEdit()
        isExpanded = true
        val animator1 = ObjectAnimator.ofFloat(actionView, "translationY", -actionHeight, 0f)
        animator1.interpolator = DecelerateInterpolator()
        val animator2 = ObjectAnimator.ofFloat(viewPager, "scaleX", 1f, 0.92f)
        val animator3 = ObjectAnimator.ofFloat(viewPager, "scaleY", 1f, 0.92f)
        val animator4 = ObjectAnimator.ofFloat(menu, "alpha", 1f, 0f)
        val animator5 = ObjectAnimator.ofFloat(share, "alpha", 1f, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(animator2).with(animator3).with(animator1).with(animator4).with(animator5)
        animatorSet.duration = 300L
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                if (itemRects == null) {
                    itemRects = gridView.getChildVisibleRect()
                }
                actionView.visibility = View.VISIBLE
            }

            // getHitRect includes translation, so the bar's bounds are read only once it has
            // settled at 0.
            override fun onAnimationEnd(animation: Animator) {
                actionView.getHitRect(hitRect)

                itemHolders.forEach {
                    it.reset()
                }
            }
        })
        animatorSet.start()
    }

    /**
     * isExpanded and onExitEdit change only when the animation ends, so the mode counts as on for
     * the whole 300 ms.
     */
    fun collapse() {
        val animator1 = ObjectAnimator.ofFloat(actionView, "translationY", 0f, -actionHeight)
        animator1.interpolator = AccelerateInterpolator()
        val animator2 = ObjectAnimator.ofFloat(viewPager, "scaleX", 0.92f, 1f)
        val animator3 = ObjectAnimator.ofFloat(viewPager, "scaleY", 0.92f, 1f)
        val animator4 = ObjectAnimator.ofFloat(menu, "alpha", 0f, 1f)
        val animator5 = ObjectAnimator.ofFloat(share, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.play(animator2).with(animator3).with(animator1).with(animator4).with(animator5)
        animatorSet.duration = 300L
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                actionView.visibility = View.INVISIBLE

                // Pages are tagged with their index, so the view whose tag equals currentItem is
                // the visible grid.
                // The last clone's removal leaves no page, and so no grid to collapse.
                val dragGridView = (
                        viewPager.findViewWithTag(viewPager.currentItem)
                                as DragGridView?
                        )
                dragGridView?.collapse()
                isExpanded = false
                statusListener.onExitEdit()
            }
        })
        animatorSet.start()
    }

    /** Ends edit mode if it is still on. */
    fun cancelDrag() {
        if (isExpanded) collapse()
    }

    /**
     * Holders are rebuilt from scratch, so binding again does not duplicate them.
     */
    fun bindViews(viewPager: ViewPager, rootView: ViewGroup, menu: View, share: View) {
        this.menu = menu
        this.share = share
        this.viewPager = viewPager
        actionView = rootView

        val delRootView = actionView.findViewById<View>(R.id.action_uninstall_root)
        val delIcon = actionView.findViewById<View>(R.id.action_uninstall_icon)
        val delName = actionView.findViewById<View>(R.id.action_uninstall_name)
        val renameRootView = actionView.findViewById<View>(R.id.action_rename_root)
        val renameIcon = actionView.findViewById<View>(R.id.action_rename_icon)
        val renameName = actionView.findViewById<View>(R.id.action_rename_name)
        val shortcutRootView = actionView.findViewById<View>(R.id.action_shortcut_root)
        val shortcutIcon = actionView.findViewById<View>(R.id.action_shortcut_icon)
        val shortcutName = actionView.findViewById<View>(R.id.action_shortcut_name)

        itemHolders.clear()
        itemHolders.add(ItemHolder(shortcutRootView, shortcutIcon, shortcutName))
        itemHolders.add(ItemHolder(renameRootView, renameIcon, renameName))
        itemHolders.add(ItemHolder(delRootView, delIcon, delName))
    }

    /**
     * Deselects the current action and brings the pager back to 0 from wherever it is.
     */
    fun dismissItem() {
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300L
        val animator2 = ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.translationY, 0f)
        itemHolders[currentPosition].setSelected(false)
        animatorSet.playTogether(animator2)
        animatorSet.start()
    }

    /**
     * The bar leaves from its current offset, and the pager moves a further distance; for example,
     * a pager at menuHeight with distance 200 ends at menuHeight + 200 px. The bar is hidden when
     * the animation ends.
     */
    fun slideAway(distance: Int) {
        val animator1 = ObjectAnimator.ofFloat(
            actionView,
            "translationY",
            actionView.translationY,
            -actionHeight
        )
        itemHolders[currentPosition].setSelected(false)
        val animator2 = ObjectAnimator.ofFloat(
            viewPager,
            "translationY",
            viewPager.translationY,
            viewPager.translationY + distance
        )
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300L
        animatorSet.playTogether(animator1, animator2)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                actionView.visibility = View.INVISIBLE
            }
        })
        animatorSet.start()
    }

    /**
     * The pager always starts from menuHeight, whatever its current translation is, and the
     * dragged child stays faintly visible at alpha 0.2.
     */
    fun slideIn() {
        val animator2 = ObjectAnimator.ofFloat(
            viewPager, "translationY",
            menuHeight,
            0f
        )
        itemHolders[currentPosition].setSelected(false)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300L
        animatorSet.playTogether(animator2)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                getCurrentGridView().setChildAlpha(0.2f)
            }

            override fun onAnimationEnd(animation: Animator) {
                itemHolders.forEach {
                    it.reset()
                }
                actionView.getHitRect(hitRect)
            }
        })
        animatorSet.start()
    }

    /**
     * Does nothing when the grid reports no child view.
     */
    fun DragGridView.setChildAlpha(alpha: Float) {
        val childView = getChildView()
        if (childView != null) {
            childView.alpha = alpha
        }
    }

    /**
     * position is used as an index without a check, so it must name one of the three holders. The
     * pager drops by menuHeight while the dragged child is hidden.
     */
    fun selectItem(position: Int) {
        currentPosition = position
        val animator = ObjectAnimator.ofFloat(
            viewPager, "translationY",
            0f,
            menuHeight
        )
        itemHolders[position].setSelected(true)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300L
        animatorSet.playTogether(animator)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                getCurrentGridView().setChildAlpha(0f)
            }

            override fun onAnimationEnd(animation: Animator) {
                itemHolders.forEach {
                    it.reset()
                }
                actionView.getHitRect(hitRect)
            }
        })
        animatorSet.start()
    }

    /**
     * Selection is swapped only when the page actually changed, so repeated calls for the same
     * page are ignored.
     */
    fun onPageSelected(position: Int) {
        if (position != currentPosition) {
            val oldPosition = currentPosition
            currentPosition = position
            itemHolders[oldPosition].setSelected(false)
            itemHolders[currentPosition].setSelected(true)
        }
    }

    /** The index of the bar's action under a point of the window, or -1 off the bar. */
    fun actionAt(x: Float, y: Float): Int {
        // Converts window coordinates into the bar parent's frame, then matches the offset from
        // the bar's left edge against each holder's rect. For example, an origin of (0, 100) and a
        // touch at (150, 130) give (150, 30), which returns -1 unless hitRect contains it; a point
        // in the bar that lies in no holder's span also gives -1.
        val origin = IntArray(2)
        (actionView.parent as View).getLocationInWindow(origin)
        val px = x.toInt() - origin[0]
        val py = y.toInt() - origin[1]
        if (!hitRect.contains(px, py)) return -1
        return itemHolders.indexOfFirst { px - hitRect.left >= it.rect.left && px - hitRect.left < it.rect.right }
    }

    /**
     * The non-null cast throws when no page carries the current index as its tag, unlike the
     * nullable cast in collapse.
     */
    fun getCurrentGridView(): DragGridView {
        return viewPager.findViewWithTag(viewPager.currentItem)
                as DragGridView
    }

    companion object {
        /**
         * Pixel sizes are computed once, when the companion first loads, so App.instance must
         * already exist by then.
         */
        private val actionHeightPx = DensityUtil.dp2px(App.instance.applicationContext, 55f).toFloat()
        private val menuHeightPx = DensityUtil.dp2px(App.instance.applicationContext, 40f).toFloat()

        val instance by lazy { DragManager() }

        val actionHeight: Float
            get() = actionHeightPx

        val menuHeight: Float
            get() = menuHeightPx
    }
}
