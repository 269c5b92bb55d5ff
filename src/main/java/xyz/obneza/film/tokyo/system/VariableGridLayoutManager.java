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
	 * The span count is y() divided by minSpanWidth, rounded down and never below one; for
	 * example, 1000 / 300 gives 3 spans.
	 */
	private void updateSpanCount() {
		final int spanCount = Math.max(y() / minSpanWidth, 1);
		a(spanCount);
	}

	/**
	 * The count is recomputed before each pass the superclass runs, so the layout always uses a
	 * current value.
	 */
	@Override
	public void c(RecyclerView.o recycler, RecyclerView.t state) {
		updateSpanCount();
		super.c(recycler, state);
	}

}
