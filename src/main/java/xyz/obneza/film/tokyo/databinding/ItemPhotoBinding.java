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

/**
 * Binds one photo cell. Dirty bits: 1 means handler, 2 means item, 4 means rebind all.
 */
public class ItemPhotoBinding extends android.a.j implements android.a.b.a.b.a {
    private static final android.a.j.b sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final View.OnClickListener callback;
    private Photo item;
    private PhotoAdapter handler;
    private final ConstraintLayout root;
    public final ImageView thumbnail;
    private long mDirtyFlags;

    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        e();
    }

    @Override
    protected void b() {
        long dirtyFlags;
        Uri uri;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        PhotoAdapter adapter = this.handler;
        Photo photo = this.item;
        // Mask 6 is item or all. For example, setItem leaves flags 2, and 2 & 6 = 2, so the
        // thumbnail reloads; setHandler alone (flags 1) does not.
        long itemDirty = dirtyFlags & 6;
        if (!(itemDirty == 0 || photo == null)) {
            uri = photo.getUri();
        } else {
            // A missing photo still reaches the loader, as a null uri together with the
            // placeholder color.
            uri = null;
        }
        // The listener does not depend on item or handler, so it is set only on a full rebind.
        if ((dirtyFlags & 4) != 0) {
            this.root.setOnClickListener(this.callback);
        }
        if (itemDirty != 0) {
            ImageLoader.loadUri(this.thumbnail, R.color.thumbnailPlaceholder, uri);
        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    public ItemPhotoBinding(android.a.d component, View view) {
        super(component, view, 0);
        this.mDirtyFlags = -1;
        // There are 2 slots: root and thumbnail.
        Object[] bindings = a(component, view, 2, sIncludes, sViewsWithIds);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.thumbnail = (ImageView) bindings[1];
        this.thumbnail.setTag(null);
        a(view);
        this.callback = new android.a.b.a.b(this, 1);
        invalidateAll();
    }

    public static ItemPhotoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, android.a.e.a());
    }

    public static ItemPhotoBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, android.a.d component) {
        return (ItemPhotoBinding) android.a.e.a(layoutInflater, R.layout.item_photo, viewGroup, z, component);
    }

    public static ItemPhotoBinding bind(View view, android.a.d component) {
        if ("layout/item_photo_0".equals(view.getTag())) {
            return new ItemPhotoBinding(component, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    public void setItem(Photo photo) {
        this.item = photo;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        a(4);
        super.e();
    }

    public void setHandler(PhotoAdapter photoAdapter) {
        this.handler = photoAdapter;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        a(3);
        super.e();
    }

    @Override
    public final void a(int i, View view) {
        // Handler and photo are read at click time. A null photo is passed on as is, and a null
        // handler drops the click.
        PhotoAdapter adapter = this.handler;
        Photo photo = this.item;
        boolean z = adapter != null;
        if (z) {
            adapter.onItemClick(view, photo);
        }
    }
}
