package xyz.obneza.film.tokyo.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.a.h;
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

/**
 * Shows the photo grid with square cells and pull-to-refresh, and opens a tapped photo in the
 * studio.
 */
public final class GalleryFragment extends h implements SwipeRefreshLayout.b {

    public interface GalleryCallbacks {

        void onBackRequested();
    }

    private GalleryBinding binding;

    private GalleryLoader photoLoader;
    /**
     * -1 means not measured yet. The width is taken from the first decorated item and then kept.
     */
    private int columnWidth = -1;

    private RecyclerView.g itemDecoration = new RecyclerView.g() {

        @Override
        public void a(Rect outRect, View view, RecyclerView parent, RecyclerView.t state) {
            int spanCount = layoutManager.b();
            if (columnWidth == -1) {
                columnWidth = parent.getWidth() / spanCount;
            }
            int offset = DisplayUtils.getInstance().dpToPx(GalleryFragment.this.c(), 2f);

            GridLayoutManager.b layoutParams = (GridLayoutManager.b) view.getLayoutParams();
            // Cell height equals the column width, which keeps cells square.
            layoutParams.height = columnWidth;

            // Handle spacing for first and last item in rows
            if (layoutParams.a() > 0) {
                outRect.left = offset;
            }
            if (layoutParams.a() < spanCount - 1) {
                outRect.right = offset;
            }
            // Handle spacing for top and bottom item in columns
            int totalItemCount = adapter.a();
            int position = parent.f(view);
            if (position >= spanCount) {
                outRect.top = offset;
            }
            // Every row but the last gets a bottom gap. For example, with 10 items and 3 columns
            // the last row starts at 9, so positions 0 to 8 get one.
            if (totalItemCount > 0 && position < (((totalItemCount - 1) / spanCount) * spanCount)) {
                outRect.bottom = offset;
            }
        }
    };

    private VariableGridLayoutManager layoutManager;
    private PhotoAdapter adapter = new PhotoAdapter() {

        @Override
        public int a() {
            // Reports no items until the loader has a cache, and after the loader is released.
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
                return (Photo) photoLoader.getCache().get(position);
            }
            return null;
        }
    };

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
            binding.photoGrid.a(0);
            adapter.c();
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
        Intent intent = SettingsActivity.createIntent(c());
        a(intent);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        GalleryBinding binding = GalleryBinding.inflate(inflater, viewGroup, false);
        return binding.d();
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        binding = (GalleryBinding) android.a.e.b(view);
        // Bind data
        binding.setFragment(this);
        // Configure containers
        binding.refreshLayout.setColorSchemeResources(R.color.refresh);
        binding.refreshLayout.setOnRefreshListener(this);
        // Populate grid
        int autoWidthSize = DisplayUtils.getInstance().dpToPx(c(), 120f);
        layoutManager = new VariableGridLayoutManager(c(), autoWidthSize);
        binding.photoGrid.setLayoutManager(layoutManager);
        binding.photoGrid.a(itemDecoration);
        binding.photoGrid.setAdapter(adapter);
        photoLoader = new GalleryLoader(c(), loadListener);
    }

    public void openPhoto(Photo photo) {
        // Verify file
        if (!PhotoFiles.isReadable(c(), photo)) {
            Snackbar.a(binding.rootLayout, R.string.invalid_file, Snackbar.LENGTH_LONG).b();
            return;
        }
        Intent intent = StudioActivity.createIntent(c(), photo);
        a(intent);
    }

    @Override
    public void b_() {
        if (photoLoader != null) {
            photoLoader.load();
        }
    }

    @Override
    public void l() {
        super.l();
        if (photoLoader != null) {
            photoLoader.refreshIfChanged();
        }
    }

    @Override
    public void p() {
        super.p();
        // Nulled after release, so the adapter, refresh and resume paths skip it.
        if (photoLoader != null) {
            photoLoader.release();
            photoLoader = null;
        }
    }
}
