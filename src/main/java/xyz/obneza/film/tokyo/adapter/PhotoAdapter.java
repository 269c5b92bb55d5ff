/*
 * Base RecyclerView adapter that shows Photo items through data binding. Subclasses provide each
 * photo by position, and may override onItemClick; the adapter is passed to every row as its
 * handler, so row clicks can reach it. Bindings run at once, so a reused row never shows the
 * previous photo.
 */
package xyz.obneza.film.tokyo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.obneza.film.tokyo.databinding.ItemPhotoBinding;
import xyz.obneza.film.tokyo.model.Photo;

abstract public class PhotoAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is built by createHolder.
        bindPosition((PhotoHolder) holder, position);
    }

    public abstract Photo getPhoto(int position);

    public void onItemClick(View view, Photo item) {
    }

    public void bindPosition(PhotoHolder holder, int position) {
        Photo item = getPhoto(position);
        bindPhoto(item, holder);
    }

    private void bindPhoto(Photo item, PhotoHolder holder) {
        holder.binding.setItem(item);
        holder.binding.executePendingBindings();
    }

    public PhotoHolder createHolder(ViewGroup parent, int viewType) {
        ItemPhotoBinding binding = ItemPhotoBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        binding.setHandler(this);
        return new PhotoHolder(binding);
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        private ItemPhotoBinding binding;

        PhotoHolder(ItemPhotoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
