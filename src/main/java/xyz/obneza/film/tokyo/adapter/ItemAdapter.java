/*
 * Base RecyclerView adapter that shows AppInfo items through data binding. Subclasses provide each
 * item by position, and may override onItemClick; the adapter is set as each row's handler, so row
 * clicks can reach it. Rows are bound immediately with executePendingBindings, so recycled views
 * show no stale content.
 */
package xyz.obneza.film.tokyo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.obneza.film.tokyo.databinding.ItemAppBinding;
import xyz.obneza.film.tokyo.model.AppInfo;

abstract public class ItemAdapter extends RecyclerView.Adapter {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is built by createHolder.
        bindPosition((ItemHolder) holder, position);
    }

    public abstract AppInfo getItem(int position);

    public void onItemClick(View view, AppInfo item) {
    }

    public void bindPosition(ItemHolder holder, int position) {
        AppInfo item = getItem(position);
        bindItem(item, holder);
    }

    private void bindItem(AppInfo item, ItemHolder holder) {
        holder.binding.setItem(item);
        holder.binding.executePendingBindings();
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        ItemAppBinding binding = ItemAppBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        binding.setHandler(this);
        return new ItemHolder(binding);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private ItemAppBinding binding;

        ItemHolder(ItemAppBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
