/*
 * Adapts the SeekBarBindingAdapter progress callback to the owning binding's Listener. The bar,
 * its new progress and the fromUser flag pass through unchanged, after the source id fixed at
 * construction.
 */
package android.databinding.generated.callback;

/**
 * Forwards a seek bar's progress change to the binding that owns it, with the source id of the bar.
 */
public final class OnProgressChanged implements android.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged {
    final Listener mListener;
    final int mSourceId;

    public OnProgressChanged(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar callbackArg_0, int callbackArg_1, boolean callbackArg_2) {
        mListener._internalCallbackOnProgressChanged(mSourceId, callbackArg_0, callbackArg_1, callbackArg_2);
    }

    public interface Listener {
        void _internalCallbackOnProgressChanged(int sourceId, android.widget.SeekBar callbackArg_0, int callbackArg_1, boolean callbackArg_2);
    }
}
