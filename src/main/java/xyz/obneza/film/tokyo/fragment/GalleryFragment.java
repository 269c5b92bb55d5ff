/*
 * Shows a grid of photos read directly from a GalleryLoader cache. The adapter reports nothing
 * until the loader exists and has a cache; a finished load scrolls to the top and refreshes the
 * grid. Pull-to-refresh reloads, onResume reloads only when something changed, and onDestroy
 * releases the loader. An item decoration gives square cells with 2dp gaps between them. A tapped
 * photo opens in the studio only if its file is readable.
 */
package xyz.obneza.film.tokyo.fragment;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.SettingsActivity;
import xyz.obneza.film.tokyo.StudioActivity;
import xyz.obneza.film.tokyo.adapter.PhotoAdapter;
import xyz.obneza.film.tokyo.databinding.GalleryBinding;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.system.ErrorSnackbar;
import xyz.obneza.film.tokyo.system.GalleryLoader;
import xyz.obneza.film.tokyo.system.HostFinder;
import xyz.obneza.film.tokyo.system.PhotoFiles;
import xyz.obneza.film.tokyo.system.VariableGridLayoutManager;
import xyz.obneza.util.DisplayUtils;

public final class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Implemented by whichever host HostFinder finds; requestBack forwards the back request to it.
     */
    public interface GalleryCallbacks {

        void onBackRequested();
    }

    private GalleryBinding binding;

    /**
     * Null before onViewCreated and after onDestroy, so every use checks it first.
     */
    private GalleryLoader photoLoader;
    /**
     * Cell size in pixels; -1 means not computed yet. It is set once from the grid's width on the
     * first decoration pass.
     */
    private int columnWidth = -1;

    /**
     * Gives each cell a height equal to its width and puts 2dp gaps only on inner edges. With 3
     * columns, the first column gets a right gap, the middle both and the last a left gap.
     */
    private RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // layoutManager is assigned in onViewCreated before this decoration is attached.
            int spanCount = layoutManager.getSpanCount();
            if (columnWidth == -1) {
                columnWidth = parent.getWidth() / spanCount;
            }
            int offset = DisplayUtils.getInstance().dpToPx(GalleryFragment.this.getContext(), 2f);

            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.height = columnWidth;

            // Handle spacing for first and last item in rows
            if (layoutParams.getSpanIndex() > 0) {
                outRect.left = offset;
            }
            if (layoutParams.getSpanIndex() < spanCount - 1) {
                outRect.right = offset;
            }
            // Handle spacing for top and bottom item in columns
            int totalItemCount = adapter.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // Every row after the first gets a top gap.
            if (position >= spanCount) {
                outRect.top = offset;
            }
            // Only rows above the last get a bottom gap: 7 items in 3 columns gives (6/3)*3 = 6,
            // so positions 0 to 5 get one and position 6 does not.
            if (totalItemCount > 0 && position < (((totalItemCount - 1) / spanCount) * spanCount)) {
                outRect.bottom = offset;
            }
        }
    };

    private VariableGridLayoutManager layoutManager;
    private PhotoAdapter adapter = new PhotoAdapter() {

        @Override
        public int getItemCount() {
            if (photoLoader != null && photoLoader.hasCache()) {
                return photoLoader.getCache().size();
            }
            return 0;
        }

        @Override
        public void onItemClick(View holder, Photo item) {
            openPhoto(item);
        }

        @Override
        public Photo getPhoto(int position) {
            if (photoLoader != null && photoLoader.hasCache()) {
                return photoLoader.getCache().get(position);
            }
            return null;
        }
    };

    /**
     * Error and completion both stop the refresh spinner; completion also scrolls to the top and
     * redraws the grid.
     */
    private GalleryLoader.LoadListener loadListener = new GalleryLoader.LoadListener() {

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadError(Exception ex) {
            binding.refreshLayout.setRefreshing(false);
            ErrorSnackbar.showThrowableError(binding.rootLayout, ex);
        }

        @Override
        public void onLoadComplete() {
            binding.refreshLayout.setRefreshing(false);
            binding.photoGrid.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        }
    };

    @Deprecated
    public GalleryFragment() {}

    public void requestBack() {
        GalleryCallbacks host = HostFinder.findHost(this, GalleryCallbacks.class);
        if (host != null) {
            host.onBackRequested();
        }
    }

    public void openSettings() {
        Intent intent = SettingsActivity.createIntent(getContext());
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Only the root is returned; onViewCreated gets the binding back with
        // DataBindingUtil.getBinding.
        GalleryBinding binding = GalleryBinding.inflate(inflater, viewGroup, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = DataBindingUtil.getBinding(view);
        // Bind data
        binding.setFragment(this);
        // Configure containers
        binding.refreshLayout.setColorSchemeResources(R.color.refresh);
        binding.refreshLayout.setOnRefreshListener(this);
        // Populate grid
        int autoWidthSize = DisplayUtils.getInstance().dpToPx(getContext(), 120f);
        layoutManager = new VariableGridLayoutManager(getContext(), autoWidthSize);
        binding.photoGrid.setLayoutManager(layoutManager);
        binding.photoGrid.addItemDecoration(itemDecoration);
        binding.photoGrid.setAdapter(adapter);
        photoLoader = new GalleryLoader(getContext(), loadListener);
    }

    /**
     * An unreadable file shows a snackbar instead of opening the studio.
     */
    public void openPhoto(Photo photo) {
        // Verify file
        if (!PhotoFiles.isReadable(getContext(), photo)) {
            Snackbar.make(binding.rootLayout, R.string.invalid_file, Snackbar.LENGTH_LONG).show();
            return;
        }
        Intent intent = StudioActivity.createIntent(getContext(), photo);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        if (photoLoader != null) {
            photoLoader.load();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (photoLoader != null) {
            photoLoader.refreshIfChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and clearing the loader makes the adapter report zero items from here on.
        if (photoLoader != null) {
            photoLoader.release();
            photoLoader = null;
        }
    }
}
