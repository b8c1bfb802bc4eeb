/*
 * Builds each theme preview in code as a square ImageView with no layout file, and passes a tap on
 * to the caller's listener as a position in the preview list.
 */
package adapters;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Shows one preview image per theme; a click reports the theme's position. */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.Holder> {
    public interface OnThemeClickListener {
        void onThemeClick(int position);
    }

    /**
     * Drawable resource ids, one per theme, indexed by position.
     */
    private final List<Integer> previews;
    private final OnThemeClickListener listener;

    public ThemeAdapter(List<Integer> previews, OnThemeClickListener listener) {
        this.previews = previews;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // 96 dp in pixels: at density 2.0, 96 * 2.0 = 192 px on each side.
        int size = (int) (96 * parent.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(previews.get(position));
        // Reads the position at tap time, so a row moved since binding reports where it is now; it
        // is -1 if the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onThemeClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
