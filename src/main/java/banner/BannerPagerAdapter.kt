/*
 * RecyclerView adapter that makes one full-size TextView per page and binds the banner string at
 * that position; getItemCount follows banners, so an empty list gives no pages.
 */
package banner

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The banner pager's pages: one page per banner, showing the banner's text.
 */
class BannerPagerAdapter(val viewType: ViewType) : RecyclerView.Adapter<BannerPagerAdapter.PageHolder>() {
    enum class ViewType { PAGE }

    var banners: List<String> = emptyList()

    class PageHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * Every page uses the same kind of view, whatever viewType asks for.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val textView = TextView(parent.context)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PageHolder(textView)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        holder.textView.text = banners[position]
    }

    override fun getItemCount(): Int = banners.size
}
