package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

public final class VariableGridLayoutManager extends GridLayoutManager {

	private int minSpanWidth;

	public VariableGridLayoutManager(Context context, int minSpanWidth) {
		super(context, 1);
		this.minSpanWidth = minSpanWidth;
	}

	/**
	 * The span count is getWidth() divided by minSpanWidth, rounded down and never below one; for
	 * example, 1000 / 300 gives 3 spans.
	 */
	private void updateSpanCount() {
		final int spanCount = Math.max(getWidth() / minSpanWidth, 1);
		setSpanCount(spanCount);
	}

	/**
	 * The count is recomputed before each pass the superclass runs, so the layout always uses a
	 * current value.
	 */
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		updateSpanCount();
		super.onLayoutChildren(recycler, state);
	}

}
