/*
 * Binds one photo grid cell. The Photo's Uri is loaded into the thumbnail through ImageLoader with
 * a placeholder colour, and a click on the root ConstraintLayout is passed, with the Photo, to the
 * PhotoAdapter handler. Each setter stores its value, marks a bit in mDirtyFlags and requests a
 * rebind; executeBindings takes and clears the bits and reloads the image only when the item
 * changed or a full refresh is pending. Bit 1 is the handler, bit 2 the item and bit 4 a full
 * refresh that also attaches the click listener.
 */
package xyz.obneza.film.tokyo.databinding;

import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.adapter.PhotoAdapter;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.system.ImageLoader;

public class ItemPhotoBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View.OnClickListener callback;
    private Photo item;
    private PhotoAdapter handler;
    private final ConstraintLayout root;
    public final ImageView thumbnail;
    private long mDirtyFlags;

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 4 is the item and 3 the handler; other ids return false without effect.
        switch (variableId) {
            case 4:
                setItem((Photo) variable);
                return true;
            case 3:
                setHandler((PhotoAdapter) variable);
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
        Uri uri;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            // Zeroing under the lock lets a setter that runs during this pass queue bits for the
            // next one.
            this.mDirtyFlags = 0;
        }
        PhotoAdapter adapter = this.handler;
        Photo photo = this.item;
        // For example, setItem leaves the flags at 2, and 2 & 6 = 2, so the thumbnail reloads;
        // setHandler alone leaves 1, and 1 & 6 = 0, so the reload is skipped.
        long itemDirty = dirtyFlags & 6;
        if (!(itemDirty == 0 || photo == null)) {
            uri = photo.getUri();
        } else {
            // A null or unchanged item gives a null Uri, but only the dirty case reaches loadUri,
            // which then receives null together with the placeholder colour.
            uri = null;
        }
        if ((dirtyFlags & 4) != 0) {
            this.root.setOnClickListener(this.callback);
        }
        if (itemDirty != 0) {
            // R.color.thumbnailPlaceholder is a colour resource id passed along with the Uri, not
            // a resolved colour value.
            ImageLoader.loadUri(this.thumbnail, R.color.thumbnailPlaceholder, uri);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public ItemPhotoBinding(android.databinding.DataBindingComponent component, View view) {
        super(component, view, 0);
        this.mDirtyFlags = -1;
        // Two slots: 0 is the root and 1 the thumbnail. Both carry binding tags, which are cleared
        // after mapping.
        Object[] bindings = mapBindings(component, view, 2, sIncludes, sViewsWithIds);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.thumbnail = (ImageView) bindings[1];
        this.thumbnail.setTag(null);
        setRootTag(view);
        this.callback = new android.databinding.generated.callback.OnClickListener(this, 1);
        // The flags start at 4, so the first pass attaches the listener and calls loadUri even
        // before any Photo is set.
        invalidateAll();
    }

    public static ItemPhotoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ItemPhotoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, android.databinding.DataBindingComponent component) {
        return android.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.item_photo, viewGroup, attachToParent, component);
    }

    public static ItemPhotoBinding bind(View view, android.databinding.DataBindingComponent component) {
        // Only a root tagged for the item_photo layout is accepted; any other tag throws a
        // RuntimeException that names it.
        if ("layout/item_photo_0".equals(view.getTag())) {
            return new ItemPhotoBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setItem(Photo photo) {
        this.item = photo;
        synchronized (this) {
            // Bit 2 is the bit that mask 6 tests, and notifyPropertyChanged(4) uses the id that
            // setVariable maps to the item.
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    public void setHandler(PhotoAdapter photoAdapter) {
        this.handler = photoAdapter;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        PhotoAdapter adapter = this.handler;
        Photo photo = this.item;
        // A click with no handler is ignored; the Photo passed may be null.
        if (adapter != null) {
            adapter.onItemClick(view, photo);
        }
    }
}
