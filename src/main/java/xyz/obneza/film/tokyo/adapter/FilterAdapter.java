/*
 * Base RecyclerView adapter for the filter strip. Each row is inflated through data binding with
 * this adapter as its handler, so a row click can reach onItemClick, which subclasses override.
 * Subclasses supply the filter, thumbnail and selected filter for each position; binding shows the
 * intensity badge only on the selected filter, and never for "None".
 */
package xyz.obneza.film.tokyo.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.obneza.film.tokyo.databinding.ItemFilterBinding;
import xyz.obneza.film.tokyo.model.ThemeItem;

abstract public class FilterAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindPosition((FilterHolder) holder, position);
    }

    public abstract ThemeItem getFilter(int position);

    public abstract Bitmap getThumbnail(int position);

    public abstract ThemeItem getSelectedFilter();

    public void onItemClick(View view, ThemeItem filter) {
    }

    public void bindPosition(FilterHolder holder, int position) {
        ThemeItem filter = getFilter(position);
        bindItem(filter, holder, position);
    }

    private void bindItem(ThemeItem filter, FilterHolder holder, int position) {
        holder.binding.setItem(filter);
        // Thumbnails may not exist yet, so this can set no image until a later notifyItemChanged
        // supplies one.
        holder.binding.thumbnail.setImageBitmap(getThumbnail(position));
        if (filter.getType().equals("None")) {
            holder.binding.intensity.setVisibility(View.GONE);
        } else {
            holder.binding.intensity.setVisibility(
                    getSelectedFilter().equals(filter) ? View.VISIBLE : View.GONE);
        }
        // Binds now rather than on the next frame, so a recycled row never shows the previous
        // filter's data.
        holder.binding.executePendingBindings();
    }

    public FilterHolder createHolder(ViewGroup parent, int viewType) {
        ItemFilterBinding binding = ItemFilterBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        binding.setHandler(this);
        return new FilterHolder(binding);
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        private ItemFilterBinding binding;

        FilterHolder(ItemFilterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
