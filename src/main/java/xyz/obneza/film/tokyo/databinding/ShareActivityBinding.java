/*
 * Binds the share screen to a ShareActivity and three display variables: a refreshing flag, a
 * progress value and a maximum. Each setter stores its value, sets its own dirty bit (activity
 * 0x1, refreshing 0x2, progress 0x4, max 0x8) and asks for a rebind. executeBindings() snapshots
 * the bits and updates only the views each bit covers, with 0x10 forcing a full first pass. While
 * refreshing, the progress bar is shown and the coordinator layout hidden, and the reverse holds
 * otherwise. The back button reaches goBack() on the activity held at click time.
 */
package xyz.obneza.film.tokyo.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class ShareActivityBinding extends android.databinding.ViewDataBinding implements android.databinding.generated.callback.OnClickListener.Listener {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Preview, refresh layout and list are located by id into slots 4 to 6 and are never bound
     * here.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.preview, 4);
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.refresh, 5);
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.list, 6);
    }
    // views
    public final android.widget.ImageButton backButton;
    public final android.support.v7.widget.RecyclerView list;
    public final android.support.design.widget.CoordinatorLayout coordinatorLayout;
    private final android.support.constraint.ConstraintLayout rootView;
    private final android.support.v4.widget.ContentLoadingProgressBar progressBar;
    public final android.support.v4.widget.SwipeRefreshLayout refreshLayout;
    public final uk.co.senab.photoview.PhotoView preview;
    // variables
    private xyz.obneza.film.tokyo.ShareActivity activity;
    private boolean isRefreshing;
    private int max;
    private int progress;
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener callback;

    public ShareActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: 0 is the root, 1 to 3 are the tagged back button, coordinator layout and
        // progress bar, and 4 to 6 are the id-mapped views.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.backButton = (android.widget.ImageButton) bindings[1];
        this.backButton.setTag(null);
        this.list = (android.support.v7.widget.RecyclerView) bindings[6];
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[2];
        this.coordinatorLayout.setTag(null);
        this.rootView = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        this.progressBar = (android.support.v4.widget.ContentLoadingProgressBar) bindings[3];
        this.progressBar.setTag(null);
        this.preview = (uk.co.senab.photoview.PhotoView) bindings[4];
        this.refreshLayout = (android.support.v4.widget.SwipeRefreshLayout) bindings[5];
        setRootTag(root);
        // listeners
        this.callback = new android.databinding.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    // Binds an inflated layout after checking its root tag
    public static ShareActivityBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        if (!"layout/activity_share_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ShareActivityBinding(bindingComponent, view);
    }

    public void setActivity(xyz.obneza.film.tokyo.ShareActivity Activity) {
        // Bit 0x1 is in no mask in executeBindings(); clicks read this field directly.
        this.activity = Activity;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Sets bit 0x2. executeBindings() recomputes the two visibilities on this bit or on the initial
     * bit 0x10.
     */
    public void setIsRefreshing(boolean IsRefreshing) {
        this.isRefreshing = IsRefreshing;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Ids map to the variables as activity 3, refreshing 8, progress 5 and max 6. Unknown ids
        // return false, and null boxed values fail when unboxed.
        switch (variableId) {
            case 3:
                setActivity((xyz.obneza.film.tokyo.ShareActivity) variable);
                return true;
            case 8:
                setIsRefreshing((Boolean) variable);
                return true;
            case 5:
                setProgress((Integer) variable);
                return true;
            case 6:
                setMax((Integer) variable);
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears under the lock, so a setter running mid-pass marks its bit
            // again for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field/method values
        xyz.obneza.film.tokyo.ShareActivity activity = this.activity;
        boolean isRefreshing = this.isRefreshing;
        int progress = this.progress;
        int max = this.max;
        // isRefreshing ? View.VISIBLE : View.GONE
        int isRefreshingViewVISIBLEViewGONE = 0;
        // isRefreshing ? View.GONE : View.VISIBLE
        int isRefreshingViewGONEViewVISIBLE = 0;

        if ((dirtyFlags & 0x12L) != 0) {
            // isRefreshing ? View.VISIBLE : View.GONE
            isRefreshingViewVISIBLEViewGONE = ((isRefreshing) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // isRefreshing ? View.GONE : View.VISIBLE
            isRefreshingViewGONEViewVISIBLE = ((isRefreshing) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            if((dirtyFlags & 0x12L) != 0) {
                if(isRefreshing) {
                        dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                }
            }
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The listener is attached only on the initial pass; it looks up the activity when
            // clicked.
            this.backButton.setOnClickListener(callback);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            // Exactly one of the coordinator layout and the progress bar is visible after each
            // refreshing update.
            this.coordinatorLayout.setVisibility(isRefreshingViewGONEViewVISIBLE);
            this.progressBar.setVisibility(isRefreshingViewVISIBLEViewGONE);
        }
        // Max is applied before progress because a progress bar clamps progress to its current
        // max. Example: with max 200 and progress 150, setting progress first against the default
        // max of 100 would store 100. Both fields start at 0, so the first pass sets 0 and 0
        // unless setters ran earlier.
        if ((dirtyFlags & 0x18L) != 0) {
            this.progressBar.setMax(max);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            this.progressBar.setProgress(progress);
        }
    }
    /**
     * Sets bit 0x4, which executeBindings() reads through the 0x14 mask together with the initial
     * bit.
     */
    public void setProgress(int Progress) {
        // Setting progress alone updates only the bar's progress, which is clamped to the max set
        // earlier.
        this.progress = Progress;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    /**
     * Sets bit 0x8, which executeBindings() reads through the 0x18 mask.
     */
    public void setMax(int Max) {
        // Max is applied in the same pass as any pending progress, and ahead of it.
        this.max = Max;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // activity != null
        boolean activityJavaLangObjectNull = false;
        // activity
        xyz.obneza.film.tokyo.ShareActivity activity = this.activity;

        // Only one listener exists, so sourceId is ignored. With no activity set, the click does
        // nothing.
        activityJavaLangObjectNull = (activity) != (null);
        if (activityJavaLangObjectNull) {
            // activity.goBack
            activity.goBack();
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter or invalidateAll() until executeBindings() clears the bits.
            if(mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the initial-pass bit that every mask in executeBindings() includes, so
                // all views are bound once.
                mDirtyFlags = 0x10L;
        }
        super.requestRebind();
    }
}
