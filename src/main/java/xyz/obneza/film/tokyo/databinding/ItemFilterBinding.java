/*
 * Binds one filter row. A ThemeItem's name becomes the text of the name TextView and its colour
 * int becomes that view's background, and a click on the root ConstraintLayout is passed, with the
 * ThemeItem, to the FilterAdapter handler. The thumbnail and intensity ImageViews are found by id
 * and exposed, but they receive no values here. Setters mark bits in mDirtyFlags and request a
 * rebind; executeBindings clears the bits and updates only what they cover. Bit 1 is the item, bit
 * 2 the handler and bit 4 a full refresh.
 */
package xyz.obneza.film.tokyo.databinding;

import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.adapter.FilterAdapter;
import xyz.obneza.film.tokyo.model.ThemeItem;

public class ItemFilterBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private final View.OnClickListener callback;
    public final ImageView intensity;
    private FilterAdapter handler;
    private ThemeItem item;
    private final ConstraintLayout root;
    public final TextView name;
    public final ImageView thumbnail;
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private long mDirtyFlags;

    // Views that have an id but no binding expression
    static {
        // Slots 2 and 3 let mapBindings find the thumbnail and intensity by id. The constructor
        // clears tags only on the root and the name, the views that carry expressions.
        sViewsWithIds.put(R.id.thumbnail, 2);
        sViewsWithIds.put(R.id.intensity, 3);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Variable id 2 is the item and 3 the handler; any other id returns false without effect.
        switch (variableId) {
            case 2:
                setItem((ThemeItem) variable);
                return true;
            case 3:
                setHandler((FilterAdapter) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String itemName;
        int itemColor;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ThemeItem themeItem = this.item;
        FilterAdapter filterAdapter = this.handler;
        // Mask 5 is the item bit 1 plus the full-refresh bit 4. For example, after only setHandler
        // the flags are 2, 2 & 5 = 0, and the name view is left as it is.
        long itemDirty = dirtyFlags & 5;
        if (itemDirty == 0 || themeItem == null) {
            // A dirty but null item yields colour 0 and null text, so the name gets a
            // ColorDrawable of 0, which is fully transparent, and its text is cleared.
            itemColor = 0;
            itemName = null;
        } else {
            itemName = themeItem.getName();
            itemColor = themeItem.getColorInt();
        }
        if ((dirtyFlags & 4) != 0) {
            this.root.setOnClickListener(this.callback);
        }
        if (itemDirty != 0) {
            // The converter wraps the colour int in a ColorDrawable, which is applied as the name
            // view's background, not the root's.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.name, android.databinding.adapters.Converters.convertColorToDrawable(itemColor));
            android.databinding.adapters.TextViewBindingAdapter.setText(this.name, itemName);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment resets any pending bits, but 4 passes both the mask 5 and the listener
            // check, so no view update is skipped.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public ItemFilterBinding(android.databinding.DataBindingComponent component, View view) {
        super(component, view, 0);
        this.mDirtyFlags = -1;
        // Four slots: 0 is the root, 1 the name, 2 the thumbnail and 3 the intensity.
        Object[] bindings = mapBindings(component, view, 4, sIncludes, sViewsWithIds);
        this.intensity = (ImageView) bindings[3];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.name = (TextView) bindings[1];
        this.name.setTag(null);
        this.thumbnail = (ImageView) bindings[2];
        setRootTag(view);
        this.callback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // The binding starts with flags 4, so the first pass attaches the click listener and
        // applies the item, or clears the name if no item is set yet.
        invalidateAll();
    }

    public static ItemFilterBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ItemFilterBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, android.databinding.DataBindingComponent component) {
        return android.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.item_filter, viewGroup, attachToParent, component);
    }

    public static ItemFilterBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Only a root tagged for the item_filter layout is accepted; otherwise a RuntimeException
        // names the tag found.
        if ("layout/item_filter_0".equals(view.getTag())) {
            return new ItemFilterBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setItem(ThemeItem themeItem) {
        this.item = themeItem;
        synchronized (this) {
            // Bit 1 is what mask 5 in executeBindings tests for item changes;
            // notifyPropertyChanged(2) matches the item's id in setVariable.
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public void setHandler(FilterAdapter filterAdapter) {
        this.handler = filterAdapter;
        synchronized (this) {
            // Bit 2 is outside mask 5, so a handler change alone redraws nothing, and the new
            // handler is picked up at the next click.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        ThemeItem themeItem = this.item;
        FilterAdapter filterAdapter = this.handler;
        // Without a handler the click does nothing; the ThemeItem passed may be null.
        if (filterAdapter != null) {
            filterAdapter.onItemClick(view, themeItem);
        }
    }
}
