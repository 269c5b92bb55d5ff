/*
 * Runs the filter studio: it loads one photo, shows a fitted preview, fills a horizontal list of
 * filter thumbnails and re-renders the preview as the user picks a filter or moves the intensity
 * slider. A background task renders the preview first and then one thumbnail per filter, passing
 * each through progress updates to the UI thread. The chosen filter and its intensity are held in
 * fields that the adapter, the slider panel and the save and share actions all read. Each filter's
 * intensity is remembered while switching, and the chosen filter's ID survives recreation through
 * the saved state.
 */
package xyz.obneza.film.tokyo;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import java.util.HashMap;
import java.util.List;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.adapter.FilterAdapter;
import xyz.obneza.film.tokyo.databinding.StudioBinding;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.BitmapUtils;
import xyz.obneza.film.tokyo.system.FilterManager;
import xyz.obneza.film.tokyo.system.MapUtils;
import xyz.obneza.util.DisplayUtils;
import xyz.obneza.util.LayoutWaiter;
import xyz.obneza.util.SizeCallback;
import xyz.obneza.common.util.ViewTexts;

public final class StudioActivity extends AppCompatActivity {
    private StudioBinding binding;
    private Photo photo;
    private ThemeItem currentFilter;
    /**
     * Intensity on a 0 to 1 scale, where slider progress 75 maps to 0.75; it changes only on
     * confirm, save, share or filter switch, not while dragging.
     */
    private float intensity = 1.0f;
    private Drawable originalDrawable;
    private AsyncTask<Void, Object, Object> previewTask;
    private Bitmap previewBitmap;
    /**
     * Reads the filter list from FilterManager on every call, so list positions here match the
     * indexes that renderPreview uses to store thumbnails.
     */
    private FilterAdapter filterAdapter = new FilterAdapter() {
        @Override
        public int getItemCount() {
            return FilterManager.getInstance().getFilters().size();
        }

        @Override
        public void onItemClick(View view, ThemeItem filter) {
            StudioActivity.this.onFilterSelected(view, filter);
        }

        @Override
        public ThemeItem getSelectedFilter() {
            return currentFilter;
        }

        @Override
        public ThemeItem getFilter(int position) {
            return FilterManager.getInstance().getFilters().get(position);
        }

        @Override
        public Bitmap getThumbnail(int position) {
            // SparseArray returns null for an index not rendered yet, so the item shows no image
            // until its thumbnail arrives.
            return thumbnails.get(position);
        }
    };
    /**
     * Remembered intensity for each filter left behind, so switching back restores it instead of
     * resetting to 1.0.
     */
    private HashMap<ThemeItem, Float> intensityMap = new HashMap<>();
    private SparseArray<Bitmap> thumbnails = new SparseArray<>();

    public static Intent createIntent(Context context, Photo photo) {
        Intent intent = new Intent(context, StudioActivity.class);
        // The key must match the one read back in onCreate for non-share launches.
        intent.putExtra("KEY_PHOTO", photo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the permissions the photo can't be read, so the splash screen takes over and
        // this screen closes before inflating anything.
        if (!SplashActivity.hasRequiredPermissions(this)) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }

        Photo photo;
        // A share from another app carries only a stream URI, so a Photo is built around it;
        // otherwise the Photo comes from createIntent.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            Uri photoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            photo = new Photo();
            photo.setUri(photoUri);
        } else {
            photo = getIntent().getParcelableExtra("KEY_PHOTO");
        }
        this.photo = photo;
        if (this.photo == null) {
            finish();
            return;
        }

        // Runs before the adapter is attached, so getSelectedFilter never returns null during the
        // first bind.
        restoreFilter(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_studio);
        binding.setActivity(this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        binding.filterList.setLayoutManager(manager);
        binding.filterList.setAdapter(filterAdapter);

        // Rendering waits for the preview view's real size, because the decode fits the photo to
        // those dimensions.
        new LayoutWaiter(binding.previewImage).whenSized(new SizeCallback() {
            @Override
            public void onSizeKnown(View view, int width, int height) {
                StudioActivity.this.renderPreview(width, height);
            }
        }, true);

        // Created after the binding exists, because the constructor reads the seek bar's padding.
        ThumbDrawable thumb = new ThumbDrawable();
        binding.intensitySeekBar.setThumb(thumb);
    }

    private class ThumbDrawable extends GradientDrawable {
        private int paddingLeft;

        private ThumbDrawable() {
            setShape(OVAL);
            setColor(ResourcesCompat.getColor(getResources(), R.color.intensityThumb, getTheme()));
            int size = DisplayUtils.getInstance().dpToPx(StudioActivity.this, 24.0f);
            setSize(size, size);
            paddingLeft = binding.intensitySeekBar.getPaddingLeft();
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);

            // Keep the value label centred above the thumb
            int hMargin = left + right;
            int start = paddingLeft + binding.intensitySeekBar.getLeft() - binding.intensitySeekBar.getThumbOffset()
                    + hMargin / 2 - (binding.intensityLabel.getMeasuredWidth() / 2);
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) binding.intensityLabel.getLayoutParams();
            layoutParams.setMarginStart(start);
            binding.intensityLabel.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (previewTask != null) {
            // Cancelling without interrupting lets the loop in doInBackground stop at its next
            // isCancelled check.
            previewTask.cancel(false);
        }
        FilterManager.getInstance().clearFilter();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentFilter != null) {
            outState.putString("KEY_CURRENT_FILTER_ID", currentFilter.getId());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open intensity panel, redrawn with the kept intensity, before it leaves
        // the screen.
        if (binding.intensityPanel.getVisibility() == View.VISIBLE) {
            hideControlsAndApply();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Decodes the photo to fit width by height and sends it with index -1 as the base preview. It
     * then crops that bitmap to a 50 dp square and applies each filter at full intensity, sending
     * each result with its list index. Any exception is returned as the result rather than thrown,
     * so onPostExecute can show the error state.
     */
    private void renderPreview(int width, int height) {
        binding.setLoading(true);
        final int size = DisplayUtils.getInstance().dpToPx(this, 50.0f);
        previewTask = new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    Bitmap result = BitmapUtils.decodeFit(getContentResolver(), photo.getUri(),
                            Bitmap.Config.ARGB_8888, width, height);
                    publishProgress(-1, result);

                    result = BitmapUtils.cropToFill(result, size, size, Bitmap.Config.ARGB_8888);
                    List<ThemeItem> filters = FilterManager.getInstance().getFilters();
                    for (int i = 0; i < filters.size(); i++) {
                        ThemeItem filter = filters.get(i);
                        publishProgress(i, FilterManager.getInstance()
                                .applyFilter(StudioActivity.this, filter, 1.0f, result));

                        // Checked after each filter, so a cancelled task stops within one filter
                        // render.
                        if (isCancelled()) return null;
                    }
                    return null;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onPreExecute() {
                // Clears old thumbnails on the UI thread before new ones arrive, so a re-render
                // never mixes results from two runs.
                thumbnails.clear();
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                int index = (Integer) values[0];
                Bitmap result = (Bitmap) values[1];

                // -1 carries the full preview, other indexes carry filter thumbnails
                if (index == -1) {
                    binding.setLoading(false);
                    previewBitmap = result;
                    binding.previewImage.setImageBitmap(previewBitmap);
                } else if (index >= 0) {
                    thumbnails.put(index, result);
                    filterAdapter.notifyItemChanged(index);
                }
            }

            @Override
            protected void onPostExecute(Object val) {
                binding.setLoading(false);
                if (val instanceof Exception) {
                    binding.setError(true);
                } else {
                    // Once every thumbnail is done, the current filter and intensity are drawn
                    // over the base preview.
                    applyCurrentFilter();
                }
            }
        };
        previewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void restoreFilter(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String filterId = savedInstanceState.getString("KEY_CURRENT_FILTER_ID");
            currentFilter = FilterManager.getInstance().findFilter(filterId);
        }
        if (currentFilter == null) {
            // Falls back to the first filter when nothing was saved or the saved ID no longer
            // matches; this expects the filter list to hold at least one entry.
            currentFilter = FilterManager.getInstance().getFilters().get(0);
        }
    }

    private void animateControls(boolean show) {
        ViewPropertyAnimator animator = binding.intensityPanel.animate();

        int bottomSheetHeight = binding.intensityPanel.getMeasuredHeight();
        // A panel that has never been laid out reports height 0; measure(0, 0) uses unspecified
        // specs so it reports its natural height for the slide distance.
        if (bottomSheetHeight == 0) {
            binding.intensityPanel.measure(0, 0);
            bottomSheetHeight = binding.intensityPanel.getMeasuredHeight();
        }

        if (show) {
            // Starts the panel one full height below its resting place, then slides it up to 0; it
            // turns visible only when the animation starts.
            binding.intensityPanel.setTranslationY(bottomSheetHeight);
            animator.translationY(0);

            animator.withStartAction(new Runnable() {
                @Override
                public void run() {
                    binding.intensityPanel.setVisibility(View.VISIBLE);
                }
            });
        } else {
            binding.intensityPanel.setTranslationY(0);
            // Slides the panel down by its own height and sets it to GONE only at the end, so it
            // stays visible while moving.
            animator.translationY(bottomSheetHeight);

            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    binding.intensityPanel.setVisibility(View.GONE);
                }
            });
        }
        animator.setInterpolator(new DecelerateInterpolator())
                .setDuration(200)
                .start();
    }

    private void applyCurrentFilter() {
        // Nothing is drawn until the base preview has been decoded; renderPreview calls this again
        // once all thumbnails are done.
        if (previewBitmap != null) {
            FilterManager.getInstance().applyFilterAsync(this,
                    currentFilter, intensity, previewBitmap,
                    new FilterManager.RenderCallback() {
                        @Override
                        public void onFiltered(Bitmap result) {
                            binding.previewImage.setImageBitmap(result);
                        }
                    });
        }
    }

    public void onFilterSelected(View view, ThemeItem filter) {
        // Taps are ignored until the base preview exists, since nothing could be filtered yet.
        if (previewBitmap == null) {
            return;
        }

        // Tapping the filter already chosen opens the intensity panel with the slider at the
        // stored intensity (0.6 gives progress 60); the "None" filter has no intensity, so its
        // panel never opens.
        if (currentFilter.equals(filter)) {
            if (!filter.getType().equals("None")) {
                animateControls(true);
                binding.intensitySeekBar.setProgress(Math.round(intensity * 100));
            }
        } else {
            // Stores the outgoing filter's intensity before switching, then loads the incoming
            // one's, or 1.0 if it was never adjusted.
            intensityMap.put(currentFilter, intensity);
            currentFilter = filter;
            intensity = MapUtils.getOrDefault(intensityMap, currentFilter, 1.0f);

            // A full refresh is needed because both the old and the new item change their
            // intensity badge.
            filterAdapter.notifyDataSetChanged();

            applyCurrentFilter();

            // Scroll so the neighbouring items of the selected one stay visible
            if (view.getLeft() < view.getMeasuredWidth()) {
                binding.filterList.smoothScrollBy(-view.getMeasuredWidth() + view.getLeft(), 0);
            } else if (view.getRight() > binding.filterList.getMeasuredWidth() - view.getMeasuredWidth()) {
                binding.filterList.smoothScrollBy(
                        -binding.filterList.getMeasuredWidth() + view.getMeasuredWidth() + view.getRight(), 0);
            }

            // The save button is dimmed for "None" because save() does nothing for that filter.
            if (filter.getType().equals("None")) {
                binding.saveButton.animate().cancel();
                binding.saveButton.animate().alpha(0.25f).setDuration(200).start();
            } else {
                binding.saveButton.animate().cancel();
                binding.saveButton.animate().alpha(1.0f).setDuration(200).start();
            }
        }
    }

    public boolean onCompareTouch(MotionEvent event) {
        if (previewBitmap == null) {
            return false;
        }

        // Show the unfiltered preview while pressed
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the filtered image shown before the press, so releasing can put it back
                // without rendering again.
                originalDrawable = binding.previewImage.getDrawable();
                binding.previewImage.setImageBitmap(previewBitmap);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (originalDrawable != null) {
                    binding.previewImage.setImageDrawable(originalDrawable);
                    originalDrawable = null;
                }
                break;
        }
        return true;
    }

    public void onIntensityChanged(int progress) {
        ViewTexts.setFormattedText(binding.intensityLabel, "%d", progress);

        // A live preview only: this local value is not stored, so closing the panel with back
        // returns to the stored intensity.
        float intensity = progress / 100.0f;
        FilterManager.getInstance().applyFilterAsync(this,
                currentFilter, intensity, previewBitmap,
                new FilterManager.RenderCallback() {
                    @Override
                    public void onFiltered(Bitmap bitmap) {
                        binding.previewImage.setImageBitmap(bitmap);
                    }
                });
    }

    public void goBack() {
        onBackPressed();
    }

    public void save() {
        if (!currentFilter.getType().equals("None")) {
            // An open panel means the slider may hold an unconfirmed value, and that value is the
            // one saved.
            if (binding.intensityPanel.getVisibility() == View.VISIBLE) {
                intensity = binding.intensitySeekBar.getProgress() / 100.0f;
            }

            Intent intent = SaveActivity.createIntent(this, photo, currentFilter, intensity);
            startActivity(intent);
            // The screen closes once saving starts, unlike share, which keeps the studio open.
            finish();
        }
    }

    public void share() {
        if (binding.intensityPanel.getVisibility() == View.VISIBLE) {
            intensity = binding.intensitySeekBar.getProgress() / 100.0f;
        }

        Intent intent = ShareActivity.createIntent(this, photo, currentFilter, intensity);
        startActivity(intent);
    }

    public void hideControlsAndApply() {
        // Re-renders with the stored intensity, so any slider movement not written to the field is
        // dropped from the preview.
        animateControls(false);
        FilterManager.getInstance().applyFilterAsync(this,
                currentFilter, intensity, previewBitmap,
                new FilterManager.RenderCallback() {
                    @Override
                    public void onFiltered(Bitmap bitmap) {
                        binding.previewImage.setImageBitmap(bitmap);
                    }
                });
    }

    public void onSliderConfirmed() {
        // Writes the slider value to the field first, so the redraw in hideControlsAndApply uses
        // the confirmed intensity.
        intensity = binding.intensitySeekBar.getProgress() / 100.0f;
        hideControlsAndApply();
    }
}
