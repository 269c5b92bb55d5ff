/*
 * Connects the fragment_gallery layout to a GalleryFragment, exposing ten views and making two of
 * them clickable: backTarget calls requestBack and settingsButton calls openSettings. setFragment
 * only stores the target and marks bit 0x1, which no view reads, while the listeners are installed
 * once, by the pass that invalidateAll triggers with bit 0x2. Each callback reads the fragment at
 * click time.
 */
package xyz.obneza.film.tokyo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.generated.callback.OnClickListener;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.fragment.GalleryFragment;

/**
 * Flags are guarded by this object's monitor; the fragment field is not, and each callback copies
 * it to a local before use.
 */
public class GalleryBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private GalleryFragment fragment;
    private long mDirtyFlags = -1;
    public final ImageView appIcon;
    public final ConstraintLayout rootLayout;
    /**
     * A plain View that serves as the back click target.
     */
    public final View backTarget;
    public final RecyclerView photoGrid;
    public final CoordinatorLayout listContainer;
    public final SwipeRefreshLayout refreshLayout;
    public final ImageButton settingsButton;
    public final View header;
    public final View headerBackground;
    public final View content;
    private final View.OnClickListener backListener;
    private final View.OnClickListener settingsListener;

    static {
        // ID-mapped views without binding tags take indices 3-9 after the tagged views 0-2, for 10
        // slots in total.
        sViewsWithIds.put(R.id.app_icon, 3);
        sViewsWithIds.put(R.id.list_container, 4);
        sViewsWithIds.put(R.id.refresh, 5);
        sViewsWithIds.put(R.id.list, 6);
        sViewsWithIds.put(R.id.header, 7);
        sViewsWithIds.put(R.id.header_background, 8);
        sViewsWithIds.put(R.id.content, 9);
    }

    public GalleryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // A layout change that moves a view to a different slot makes the matching cast below fail
        // with ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        appIcon = (ImageView) bindings[3];
        rootLayout = (ConstraintLayout) bindings[0];
        // Only the three views found by binding tag are cleared; the seven found by ID keep their
        // tags.
        rootLayout.setTag(null);
        backTarget = (View) bindings[1];
        backTarget.setTag(null);
        photoGrid = (RecyclerView) bindings[6];
        listContainer = (CoordinatorLayout) bindings[4];
        refreshLayout = (SwipeRefreshLayout) bindings[5];
        settingsButton = (ImageButton) bindings[2];
        settingsButton.setTag(null);
        header = (View) bindings[7];
        headerBackground = (View) bindings[8];
        content = (View) bindings[9];
        setRootTag(root);
        // Ids 1 and 2 must match the case labels in _internalCallbackOnClick.
        backListener = new OnClickListener(this, 1);
        settingsListener = new OnClickListener(this, 2);
        // Queues the pass that installs both listeners; before it runs, neither view answers
        // clicks through this binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites pending bits with 0x2; losing 0x1 costs nothing because only 0x2
                // drives a view update.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    public static GalleryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static GalleryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (GalleryBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_gallery, root, attachToRoot, bindingComponent);
    }
    public static GalleryBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose tag is not exactly this layout's tag, null included, is refused with
        // RuntimeException.
        if (!"layout/fragment_gallery_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new GalleryBinding(bindingComponent, view);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    public void setFragment(GalleryFragment Fragment) {
        // Callbacks read this field directly, so the next click reaches the new fragment even
        // before the requested rebind runs.
        this.fragment = Fragment;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 3 is the only variable; any other id returns false so the caller can tell the value
        // was not taken.
        if (variableId == 3) {
            setFragment((GalleryFragment) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields were registered, so false is returned for any change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits set by a setter during this pass survive for the next one because the copy and
            // the reset happen under one lock.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        xyz.obneza.film.tokyo.fragment.GalleryFragment fragment = this.fragment;

        // Example: flags 0x1 from setFragment give 0x1 & 0x2 = 0, so nothing is reattached.
        if ((dirtyFlags & 0x2L) != 0) {
            this.backTarget.setOnClickListener(backListener);
            this.settingsButton.setOnClickListener(settingsListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Ids without a case are ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.GalleryFragment fragment = this.fragment;
                // fragment.requestBack()
                boolean fragmentJavaLangObjectNull = false;

                // With no fragment set the click is dropped silently.
                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.requestBack();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                xyz.obneza.film.tokyo.fragment.GalleryFragment fragment = this.fragment;
                // fragment.openSettings()
                boolean fragmentJavaLangObjectNull = false;

                fragmentJavaLangObjectNull = (fragment) != (null);
                if (fragmentJavaLangObjectNull) {
                    fragment.openSettings();
                }
                break;
            }
        }
    }
}
