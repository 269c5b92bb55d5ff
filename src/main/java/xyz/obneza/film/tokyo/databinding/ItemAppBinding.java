/*
 * Binds one app entry row. An AppInfo's icon file and label go into an ImageView and a TextView,
 * and a click anywhere on the root ConstraintLayout is passed, with that AppInfo, to the
 * ItemAdapter handler. Each setter stores its value, sets a bit in mDirtyFlags and requests a
 * rebind; executeBindings later reads and clears those bits and touches only the views whose
 * inputs changed. Bit 1 is the handler, bit 2 the item and bit 4 a full refresh that also attaches
 * the click listener. The handler is read only when a click arrives, so changing it alone updates
 * no view.
 */
package xyz.obneza.film.tokyo.databinding;

import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.adapter.ItemAdapter;
import xyz.obneza.film.tokyo.model.AppInfo;
import xyz.obneza.film.tokyo.system.ImageLoader;

public class ItemAppBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View.OnClickListener callback;
    public final ImageView icon;
    public final TextView label;
    private AppInfo item;
    private ItemAdapter handler;
    private final ConstraintLayout root;
    private long mDirtyFlags;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so earlier bits are dropped, but 4 alone still reaches
            // both branches of executeBindings because the item mask 6 includes it.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids other than 1 and 3 return false and change nothing.
        switch (variableId) {
            case 1:
                setItem((AppInfo) variable);
                return true;
            case 3:
                setHandler((ItemAdapter) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the superclass is given a count of 0, so field
        // changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        File file;
        String itemLabel = null;
        long dirtyFlags;
        // The flags are taken and zeroed under the lock, so a setter that runs during this pass
        // sets bits for the next pass instead of having them wiped.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ItemAdapter adapter = this.handler;
        AppInfo appInfo = this.item;
        // This is nonzero when the item changed (bit 2) or on a full refresh (bit 4). For example,
        // after only setHandler the flags are 1, 1 & 6 = 0, and neither view is touched.
        long itemDirty = dirtyFlags & 6;
        // A dirty but null item leaves file and label null, so the icon and text are set to null
        // rather than kept.
        if (itemDirty == 0 || appInfo == null) {
            file = null;
        } else {
            file = appInfo.getIcon();
            itemLabel = appInfo.getLabel();
        }
        if (itemDirty != 0) {
            ImageLoader.loadFile(this.icon, file);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.label, itemLabel);
        }
        // The listener is attached only on a full refresh, which the constructor triggers, so it
        // is set once rather than on every item change.
        if ((dirtyFlags & 4) != 0) {
            this.root.setOnClickListener(this.callback);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public ItemAppBinding(android.databinding.DataBindingComponent component, View view) {
        super(component, view, 0);
        this.mDirtyFlags = -1;
        // Three slots: 0 is the root, 1 the icon and 2 the label. Clearing each tag afterwards
        // removes the marker the layout placed on bound views.
        Object[] bindings = mapBindings(component, view, 3, sIncludes, sViewsWithIds);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        this.label = (TextView) bindings[2];
        this.label.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(view);
        // There is a single click source, id 1, and _internalCallbackOnClick ignores the id.
        this.callback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // This sets the flags to 4, so the first executeBindings attaches the click listener and
        // binds the item, even while the item is still null.
        invalidateAll();
    }

    public static ItemAppBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ItemAppBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, android.databinding.DataBindingComponent component) {
        return android.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.item_app, viewGroup, attachToParent, component);
    }

    public static ItemAppBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Only a root tagged for the item_app layout is accepted; any other tag throws a
        // RuntimeException that names the tag found.
        if ("layout/item_app_0".equals(view.getTag())) {
            return new ItemAppBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setHandler(ItemAdapter itemAdapter) {
        this.handler = itemAdapter;
        synchronized (this) {
            // Bit 1 is outside the item mask 6, so a handler change by itself schedules a pass
            // that updates nothing.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    public void setItem(AppInfo appInfo) {
        this.item = appInfo;
        synchronized (this) {
            // Bit 2 is what mask 6 in executeBindings tests, and notifyPropertyChanged(1) uses the
            // same id that setVariable maps to the item.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        AppInfo appInfo = this.item;
        ItemAdapter adapter = this.handler;
        // With no handler set, the click is dropped; the item may be null and is passed through as
        // is.
        if (adapter != null) {
            adapter.onItemClick(view, appInfo);
        }
    }
}
