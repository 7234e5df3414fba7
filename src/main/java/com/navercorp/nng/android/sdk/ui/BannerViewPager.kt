/*
 * Wraps a ViewPager2 of banner pages in a FrameLayout and passes page selections to an optional
 * `BaseStackView.ViewPagerCallback`. The adapter is built with the view, so `setFullResponseData`
 * can fill it before or after the pager is created. The pager itself is only made and attached in
 * `onAttachedToWindow`.
 */
package com.navercorp.nng.android.sdk.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import banner.BannerPagerAdapter
import model.ApiResponse
import ui.BaseStackView

class BannerViewPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var listAdapter = BannerPagerAdapter(BannerPagerAdapter.ViewType.PAGE)
    var viewPagerCallback: BaseStackView.ViewPagerCallback? = null

    /**
     * Replaces the adapter's banners with those of the response and rebinds every page, since
     * `notifyDataSetChanged` gives no finer change detail.
     */
    fun setFullResponseData(response: ApiResponse) {
        listAdapter.run {
            banners = response.banners
            notifyDataSetChanged()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The pager is made on the first attach only; a later attach keeps it.
        if (childCount > 0) return

        val viewPager = ViewPager2(context)
        viewPager.adapter = listAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A null callback drops the selection silently, so the callback may be set or
                // cleared at any time.
                viewPagerCallback?.run {
                    onViewPagerPageSelected(position)
                }
            }
        })
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}
