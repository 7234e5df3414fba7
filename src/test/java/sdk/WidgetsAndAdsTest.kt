/*
 * Robolectric tests of the banner pager and its indicator, the progress bar, the ad adapter and
 * the measurement helper. TestAdapter gives the adapter one ad under placement "loaded" and a
 * loader that only records its calls. With that, the test can check which calls reach the loader
 * and which placements show or fail.
 */
package sdk

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.iab.omid.library.applovin.utils.i_2
import com.navercorp.nng.android.sdk.api.util.progress.NNGProgressBar
import com.navercorp.nng.android.sdk.ui.BannerViewPager
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView
import com.unity3d.scar.adapter.common.b_2
import com.unity3d.scar.adapter.common.d_2
import com.unity3d.scar.adapter.common.k_2
import model.ApiResponse
import omidjs.OmidJs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import scarads.AdRequest
import scarads.AdWrapper
import scarloader.AdLoader
import scarloader.LoadListener
import sdk.config.R

/** An ad adapter as a caller writes one: its loader records the calls, one ad is loaded. */
class TestAdapter(listener: d_2, ad: AdWrapper, calls: MutableList<String>) : k_2(listener) {
    /**
     * The test below expects e to show this ad for placement "loaded". It also expects every call
     * made through the loader to appear in calls.
     */
    init {
        b["loaded"] = ad
        a = object : AdLoader {
            override fun initialize(context: Context, testMode: Boolean, listener: LoadListener?) { calls += "init $testMode" }
            override fun loadAd(context: Context, placementId: String, request: AdRequest?, listener: LoadListener?) { calls += "load $placementId" }
            override fun loadAds(context: Context, loads: List<*>, listener: LoadListener?) { calls += "loads ${loads.size}" }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class WidgetsAndAdsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun bannerPagesTellTheIndicator() {
        val pager = BannerViewPager(activity, null)
        val indicator = IndicatorView(activity, null).apply { setMaxIndicator(3) }
        // The indicator gets the pager's page changes through this callback.
        pager.viewPagerCallback = indicator
        pager.setFullResponseData(ApiResponse(listOf("first", "second", "third")))
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(pager, LinearLayout.LayoutParams(-1, 200))
            addView(indicator, LinearLayout.LayoutParams(-1, 40))
        })
        // The pager is detached and attached again. The next assert expects it to still hold a
        // single ViewPager2, not a second one.
        val layout = pager.parent as LinearLayout
        layout.removeView(pager)
        layout.addView(pager, 0, LinearLayout.LayoutParams(-1, 200))
        assertEquals(1, pager.childCount)
        val viewPager = pager.getChildAt(0) as ViewPager2
        // The jump to page 1 is not animated. Idling the looper then runs the callbacks it posts.
        viewPager.setCurrentItem(1, false)
        ShadowLooper.idleMainLooper()
        // The first child of a ViewPager2 is its RecyclerView. The view holder for position 1
        // holds the second page.
        val page = (viewPager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView as TextView
        assertEquals("second", page.text.toString())
        assertEquals(3, indicator.childCount)
        assertEquals(R.drawable.indicator_background, shadowOf(indicator.getChildAt(2).background).createdFromResId)
        // Only the dot for the current page should be selected.
        assertEquals(listOf(false, true, false), (0..2).map { indicator.getChildAt(it).isSelected })
        // Every dot must be at least one pixel wide and narrower than half the indicator. For a
        // 480-wide indicator that means 1 to 239.
        assertTrue((0..2).all { indicator.getChildAt(it).width in 1 until indicator.width / 2 })
    }

    @Test
    fun progressBarIsIndeterminateWithTheSdkDrawable() {
        val bar = NNGProgressBar(activity, null)
        assertTrue(bar.isIndeterminate)
        assertEquals(R.drawable.progress, shadowOf(bar.indeterminateDrawable).createdFromResId)
    }

    @Test
    fun adAdapterLoadsAndShowsByPlacement() {
        val calls = mutableListOf<String>()
        val errors = mutableListOf<b_2>()
        var shownOn: Activity? = null
        var onMain = false
        // Both lambdas are SAM-converted: the first receives errors, the second acts as the ad's
        // show. onMain records whether show ran on the main thread.
        val adapter = TestAdapter({ errors += it }, { shownOn = it; onMain = Looper.myLooper() == Looper.getMainLooper() }, calls)
        // The calls to a, b and c are expected to reach the loader as initialize, loadAd and
        // loadAds, in that order.
        adapter.a(activity, true, null)
        adapter.b(activity, "p1", AdRequest(), null)
        adapter.c(activity, listOf("p1", "p2"), null)
        assertEquals(listOf("init true", "load p1", "loads 2"), calls)

        // For a placement with no ad, the test expects exactly one error that names the placement
        // and quotes it in its message.
        adapter.e(activity, "game", "missing")
        assertEquals("missing", errors.single().placementId)
        assertTrue(errors.single().message.contains("'missing'"))

        // e is called from a background thread. After join, the ad is not shown yet; it is shown
        // only once the main looper runs. So e is expected to post show to the main thread.
        val thread = Thread { adapter.e(activity, "game", "loaded") }
        thread.start(); thread.join()
        assertNull(shownOn)
        ShadowLooper.idleMainLooper()
        assertSame(activity, shownOn)
        assertTrue(onMain)
    }

    @Test
    fun measurementRegistersAndUnregistersAWebView() {
        val webView = WebView(activity)
        // The four-argument a should register the WebView under "session", and the two-argument a
        // should remove it.
        i_2().a(webView, "session", emptySet(), null)
        assertEquals("session", OmidJs.registered[webView])
        i_2().a(webView, "session")
        assertFalse(OmidJs.registered.containsKey(webView))
    }
}
