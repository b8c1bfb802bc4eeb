/*
 * Supplies a RecyclerView with one page per IntroSlide from a fixed list: the holder finds its
 * three views once when a page is inflated, and binding only copies the slide at that position
 * into them.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirora.alarmdonttouchmyphone.R
import model.IntroSlide

/** One intro page per slide: title, description and icon. */
class SlidesAdapter(private val slides: List<IntroSlide>) : RecyclerView.Adapter<SlidesAdapter.SlideHolder>() {

    /**
     * The slide_item layout must hold all three ids; a recycled holder reuses these lookups
     * instead of searching again.
     */
    class SlideHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.textTitle)
        val description: TextView = view.findViewById(R.id.textDescription)
        val icon: ImageView = view.findViewById(R.id.imageSlideIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SlideHolder(LayoutInflater.from(parent.context).inflate(R.layout.slide_item, parent, false))

    override fun onBindViewHolder(holder: SlideHolder, position: Int) {
        val slide = slides[position]
        holder.title.text = slide.title
        holder.description.text = slide.description
        // icon is a drawable resource id.
        holder.icon.setImageResource(slide.icon)
    }

    override fun getItemCount() = slides.size
}
