/*
 * Binds the save screen layout, which has a background view and four progress images, to a
 * SaveActivity. No variable drives any view: executeBindings() only clears the dirty flags, and
 * the views are exposed as public fields. Its pending state is only whether invalidateAll() has
 * run since the last pass.
 */
package xyz.obneza.film.tokyo.databinding;

import android.util.SparseIntArray;
import android.view.View;

public class SaveActivityBinding extends android.databinding.ViewDataBinding {
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the background and the four progress ids to slots 1 to 5; slot 0 is the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.background, 1);
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.progress_1, 2);
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.progress_2, 3);
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.progress_3, 4);
        sViewsWithIds.put(xyz.obneza.film.analog.R.id.progress_4, 5);
    }
    // views
    public final android.view.View backgroundView;
    private final android.support.constraint.ConstraintLayout rootView;
    public final android.widget.ImageView progress1View;
    public final android.widget.ImageView progress2View;
    public final android.widget.ImageView progress3View;
    public final android.widget.ImageView progress4View;
    // variables
    private xyz.obneza.film.tokyo.SaveActivity activity;
    private long mDirtyFlags = -1L;

    public SaveActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root plus the five id-mapped views. None of these views carries a binding
        // tag, so only the root tag is cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.backgroundView = (android.view.View) bindings[1];
        this.rootView = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        this.progress1View = (android.widget.ImageView) bindings[2];
        this.progress2View = (android.widget.ImageView) bindings[3];
        this.progress3View = (android.widget.ImageView) bindings[4];
        this.progress4View = (android.widget.ImageView) bindings[5];
        setRootTag(root);
        // Sets the flags to 0x2 and schedules one pass that only clears them.
        invalidateAll();
    }

    // Binds an inflated layout after checking its root tag
    public static SaveActivityBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's root tag, including a view with no tag
        // at all.
        if (!"layout/activity_save_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new SaveActivityBinding(bindingComponent, view);
    }

    /**
     * Only stores the activity. executeBindings() reads no variable, so no flag is set here.
     */
    public void setActivity(xyz.obneza.film.tokyo.SaveActivity Activity) {
        this.activity = Activity;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 3, the activity, is accepted; any other id returns false.
        switch (variableId) {
            case 3:
                setActivity((xyz.obneza.film.tokyo.SaveActivity) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Just clears the pending flags, leaving hasPendingBindings() false until invalidateAll() runs
     * again.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared under the same lock that invalidateAll() takes.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if(mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the only bit ever set, so hasPendingBindings() is true from here
                // until the next executeBindings().
                mDirtyFlags = 0x2L;
        }
        super.requestRebind();
    }
}
