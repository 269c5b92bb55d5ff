/*
 * Runs a camera preview with a live filter, then saves each shot as an original file, a filtered
 * file, or both. onViewCreated restores the grid, flash, camera and filter settings and registers
 * the view callbacks. Once the preview texture exists, startCamera opens the camera, picks sizes,
 * and restartPreview applies the parameters. Overlay gestures change the filter and its intensity,
 * and taps request focus. takePhoto copies the JPEG and the capture-time state into a background
 * task that rotates, scales, filters, writes and media-scans the files. pendingCaptures links each
 * save to the progress UI and the thumbnail reload.
 */
package xyz.obneza.film.tokyo.fragment;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.StudioActivity;
import xyz.obneza.film.tokyo.databinding.CameraBinding;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.BitmapUtils;
import xyz.obneza.film.tokyo.system.CameraUtils;
import xyz.obneza.film.tokyo.system.ExifWriter;
import xyz.obneza.film.tokyo.system.FilterManager;
import xyz.obneza.film.tokyo.system.HostFinder;
import xyz.obneza.film.tokyo.system.ImageQuery;
import xyz.obneza.film.tokyo.system.MapUtils;
import xyz.obneza.film.tokyo.system.MediaObserver;
import xyz.obneza.film.tokyo.system.PhotoFiles;
import xyz.obneza.film.tokyo.system.RotationListener;
import xyz.obneza.film.tokyo.system.Settings;
import xyz.obneza.film.tokyo.system.ViewAnimations;
import xyz.obneza.film.tokyo.widget.CameraOverlayView;
import xyz.obneza.film.tokyo.widget.CameraPreviewView;
import xyz.obneza.util.CommonsLog;
import xyz.obneza.util.DisplayUtils;
import xyz.obneza.common.util.ViewTexts;

public final class CameraFragment extends Fragment {

    /**
     * Implemented by whichever host HostFinder finds; requestGallery tells it the gallery button
     * was pressed.
     */
    public interface CameraCallbacks {

        void onGalleryRequested();
    }

    /**
     * Set in onViewCreated from the view's data binding, so every method that touches the views
     * needs onViewCreated to have run first.
     */
    private CameraBinding binding;

    /**
     * Null until startCamera opens it and again after stopCamera; focusAt returns early while it
     * is null.
     */
    private Camera camera;
    /**
     * Camera index passed to Camera.open. It is loaded from Settings and advanced by switchCamera.
     */
    private int cameraId;
    /**
     * Refilled by Camera.getCameraInfo in restartPreview. Its facing and orientation decide flash
     * support, display orientation and the rotation applied to saved photos.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    /**
     * True once restartPreview has configured the camera; restartPreview reads it to decide
     * whether it must stop the preview first.
     */
    private boolean previewing;
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    /**
     * Last value from OrientationHandler.onFullChanged; takePhoto snapshots it to rotate the saved
     * image.
     */
    private int deviceRotation;
    /**
     * Computed in updateDisplayOrientation; focusAt uses it to build the view-to-sensor mapping.
     */
    private int displayOrientation;
    /**
     * Cached inverse of the focus matrix; set to null whenever the display orientation is
     * recomputed, so the next focusAt rebuilds it.
     */
    private Matrix previewMatrix;
    /**
     * Set when the preview view reports its texture; restartPreview starts the preview only while
     * this is non-null.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Index of the flashToggle state, 0 to 2, persisted through Settings.
     */
    private int flashMode;
    /**
     * Index of the gridToggle state, matching the three drawables added in onViewCreated.
     */
    private int gridMode;

    private ThemeItem currentFilter;
    /**
     * Kept within 0 to 1 by onScrollProgress; the preview reads it live and takePhoto snapshots
     * it.
     */
    private float filterIntensity;
    /**
     * Remembers each filter's intensity while swiping, so returning to a filter restores it;
     * filters never adjusted fall back to 1. HashMap lookups depend on ThemeItem's equals and
     * hashCode.
     */
    private HashMap<ThemeItem, Float> intensityMap = new HashMap<>();

    /**
     * Reset before each thumbnail query, checked in onResume for changes since then, and
     * unregistered in onDestroy.
     */
    private MediaObserver photoLoader;
    /**
     * Newest image returned by ImageQuery; stays null until a query returns at least one result,
     * and openStudio does nothing while it is null.
     */
    private Photo lastPhoto;

    private OrientationEventListener orientationHandler;
    /**
     * Counts captures that are taken but whose files are not yet fully media-scanned. takePhoto
     * refuses new shots at 3, and the scan callback, or a capture that fails, counts down.
     */
    private int pendingCaptures;

    /**
     * Receives the preview texture and opens the camera on the UI thread. An exception thrown
     * while opening or configuring is shown as a toast instead of propagating.
     */
    private CameraPreviewView.TextureListener surfaceListener = new CameraPreviewView.TextureListener() {

        @Override
        public void onTextureAvailable(final SurfaceTexture texture) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        surfaceTexture = texture;
                        startCamera();
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    };

    /**
     * Turns overlay gestures into actions: scrolling adjusts intensity, a tap focuses and the two
     * swipes step through the filter list.
     */
    private CameraOverlayView.GestureCallback overlayListener = new CameraOverlayView.GestureCallback() {

        @Override
        public void onScrollStart() {
            // The percentage is hidden for filters of type "None"; the name panel is still shown.
            binding.intensityText.setVisibility(currentFilter.getType().equals("None") ? View.GONE : View.VISIBLE);
            ViewAnimations.fadeView(binding.filterInfoPanel, true, 0);
        }

        @Override
        public void onScrollProgress(float delta) {
            // Deltas accumulate and are then clamped: 0.9 plus 0.25 gives 1.15, stored as 1.0 and
            // shown as "100%"; 0.456 shows as "46%".
            filterIntensity += delta;
            filterIntensity = Math.min(Math.max(filterIntensity, 0f), 1f);
            ViewTexts.setFormattedText(binding.filterNameText, "%s", currentFilter.getName().toUpperCase());
            ViewTexts.setFormattedText(binding.intensityText, "%d%%", Math.round(filterIntensity * 100));
            // Only the preview changes here; a later capture picks up the new value from the
            // field.
            binding.previewView.setIntensity(filterIntensity);
        }

        @Override
        public void onTap(float x, float y) {
            focusAt(x, y);
        }

        @Override
        public void onTouchRelease() {
            ViewAnimations.fadeView(binding.filterInfoPanel, false, 200);
        }

        @Override
        public void onSwipeRight() {
            previousFilter();
        }

        @Override
        public void onSwipeLeft() {
            nextFilter();
        }

    };

    @Deprecated
    public CameraFragment() {}

    /**
     * Releases any open camera first, so switchCamera can reopen with a new id. The 1.33333 passed
     * to both size choosers is a 4:3 aspect ratio.
     */
    private void startCamera() {
        stopCamera();
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        previewSize = CameraUtils.choosePreviewSize(parameters, 1.33333);
        pictureSize = CameraUtils.choosePictureSize(parameters, 1.33333, 3000000);
        restartPreview();
    }

    /**
     * Does nothing without an open camera. It clears previewing so the next restartPreview
     * configures from scratch.
     */
    private void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * Looks the saved filter up by name and falls back to the first filter when the lookup returns
     * null. Intensity always restarts at 1, since only the filter is persisted.
     */
    private void loadFilter() {
        String filterName = Settings.getInstance().getLastFilter(getContext());
        currentFilter = FilterManager.getInstance().findFilter(filterName);
        if (currentFilter == null) {
            currentFilter = FilterManager.getInstance().getFilters().get(0);
        }
        filterIntensity = 1f;
        binding.previewView.setFilter(currentFilter, filterIntensity);
        binding.shutterButton.setFilter(currentFilter);
    }

    /**
     * If a preview is running, this stops it and calls itself again 300 ms later; that second call
     * sees previewing false and takes the configuration branch.
     */
    private void restartPreview() {
        if (previewing) {
            camera.stopPreview();
            previewing = false;
            // Try again shortly once the preview has stopped
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    restartPreview();
                }
            }, 300);
        } else {
            previewing = true;
            Camera.getCameraInfo(cameraId, cameraInfo);
            // Flash is applied before the parameters below are read back, so the later
            // setParameters keeps the flash mode.
            applyFlashMode();
            updateDisplayOrientation();
            ConstraintLayout.LayoutParams textureLayoutParams = (ConstraintLayout.LayoutParams) binding.previewView.getLayoutParams();
            // The ratio comes from the preview size: 1440 by 1080 gives 1.333 and the string
            // "h,1:1.333", which constrains the view's height.
            textureLayoutParams.dimensionRatio = String.format(Locale.US, "h,1:%3.3f", ((float) previewSize.width) / previewSize.height);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setJpegQuality(90);
            CameraUtils.setFocusModeIfSupported(parameters, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            CameraUtils.setSceneModeIfSupported(parameters, Camera.Parameters.SCENE_MODE_HDR);
            try {
                camera.setParameters(parameters);
                // Without a texture the camera is configured but not previewing; when the texture
                // arrives, the listener calls startCamera and everything is redone.
                if (surfaceTexture != null) {
                    camera.setPreviewTexture(surfaceTexture);
                    camera.startPreview();
                }
            } catch (Exception ex) {
                CommonsLog.logError(ex);
            }
            // The toggle is disabled for the front camera, since applyFlashMode ignores flash
            // there.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                ViewAnimations.setViewEnabled(binding.flashToggle, false);
            } else {
                ViewAnimations.setViewEnabled(binding.flashToggle, true);
            }
        }
    }

    private void applyGridMode() {
        binding.overlayView.setGridMode(gridMode);
    }

    private void applyFlashMode() {
        // Flash is set only for a back-facing camera. Modes 0, 1 and 2 follow the off, auto and on
        // order of the flashToggle states; any other value leaves the flash setting as it was.
        if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK) {
            return;
        }
        // Parameters are read fresh, so only the flash mode changes; a failing setParameters is
        // logged and the camera keeps its previous settings.
        Camera.Parameters parameters = camera.getParameters();
        switch (flashMode) {
            case 0:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case 1:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            case 2:
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                break;
        }
        try {
            camera.setParameters(parameters);
        } catch (Exception ex) {
            CommonsLog.logError(ex);
        }
    }

    /**
     * Front cameras use 360 minus the sensor orientation, so 270 becomes 90; back cameras use the
     * sensor orientation directly. previewMatrix is cleared because the focus mapping depends on
     * this value.
     */
    private void updateDisplayOrientation() {
        previewMatrix = null;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - cameraInfo.orientation);
        } else {
            displayOrientation = cameraInfo.orientation;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Resets the observer before querying, so hasChanged later reports only changes made after
     * this query. One image is requested in the background, and an exception is passed back as the
     * result.
     */
    private void loadLastPhoto() {
        photoLoader.reset();
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return ImageQuery.queryImages(getContext(), 1);
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // On failure or with no images, the thumbnail and lastPhoto stay as they were.
                if (!(result instanceof Exception)) {
                    ArrayList<Photo> results = (ArrayList<Photo>) result;
                    if (results.size() > 0) {
                        lastPhoto = results.get(0);
                        // The current thumbnail stays visible as Glide's placeholder until the new
                        // image loads; after a first capture clears it, this is null.
                        Drawable placeholder = binding.thumbnailImage.getDrawable();
                        Glide.with(CameraFragment.this)
                                .load(lastPhoto.getPath())
                                .placeholder(placeholder)
                                .into(binding.thumbnailImage);
                    }
                }
            }
        }.execute();
    }

    /**
     * Steps only one place past each end. With 5 filters, offset +1 from index 4 wraps to 0 and
     * offset -1 from index 0 goes to 4, but an offset of 2 from index 4 would also give 0. If the
     * current filter is not in the list, the first filter is returned.
     */
    private ThemeItem getAdjacentFilter(int offset) {
        ThemeItem nextFilter = null;
        final List<ThemeItem> filters = FilterManager.getInstance().getFilters();
        for (int i = 0; i < filters.size(); i++) {
            ThemeItem filter = filters.get(i);
            if (filter.equals(currentFilter)) {
                int indexOffset = i + offset;
                if (indexOffset < 0) {
                    indexOffset = filters.size() - 1;
                } else if (indexOffset > filters.size() - 1) {
                    indexOffset = 0;
                }
                nextFilter = filters.get(indexOffset);
                break;
            }
        }
        if (nextFilter == null) {
            nextFilter = filters.get(0);
        }
        return nextFilter;
    }

    /**
     * Does nothing when no host implements CameraCallbacks.
     */
    public void requestGallery() {
        CameraCallbacks host = HostFinder.findHost(this, CameraCallbacks.class);
        if (host != null) {
            host.onGalleryRequested();
        }
    }

    /**
     * Reads the state the toggle now shows, persists it and redraws the overlay grid.
     */
    public void cycleGridMode() {
        gridMode = binding.gridToggle.getCurrentState();
        Settings.getInstance().setGridMode(getContext(), gridMode);
        applyGridMode();
    }

    /**
     * Same pattern as the grid; the new flash mode reaches the camera immediately through
     * applyFlashMode.
     */
    public void cycleFlashMode() {
        flashMode = binding.flashToggle.getCurrentState();
        Settings.getInstance().setFlashMode(getContext(), flashMode);
        applyFlashMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Only the root is returned; onViewCreated gets the binding back through
        // DataBindingUtil.getBinding. This local variable shadows the field.
        CameraBinding binding = CameraBinding.inflate(inflater, viewGroup, false);
        return binding.getRoot();
    }

    /**
     * Takes x and y in preview-view pixels. It builds a 32dp square around the tap, clipped to the
     * view: at 3x density (96 px), a tap at (10, 500) gives left 0, top 452, right 58 and bottom
     * 548.
     */
    public void focusAt(float x, float y) {
        if (camera == null) {
            return;
        }
        binding.focusIndicator.setTranslationX(x);
        binding.focusIndicator.setTranslationY(y);
        ViewAnimations.fadeView(binding.focusIndicator, false, 0);
        // Generate focus area
        float d = DisplayUtils.getInstance().dpToPx(getContext(), 32f);
        RectF focusRect = new RectF(Math.max(x - d / 2, 0), Math.max(y - d / 2, 0),
                Math.min(d / 2 + x, binding.previewView.getWidth()),
                Math.min(d / 2 + y, binding.previewView.getHeight()));
        // Transform to sensor coordinates
        if (previewMatrix == null) {
            // Built once per display orientation and inverted, so the rectangle maps from view
            // coordinates into the space CameraUtils.focusAt receives.
            Matrix givenMatrix = new Matrix();
            CameraUtils.configureFocusMatrix(givenMatrix, displayOrientation, binding.previewView.getWidth(), binding.previewView.getHeight());
            previewMatrix = new Matrix();
            givenMatrix.invert(previewMatrix);
        }
        previewMatrix.mapRect(focusRect);
        // Request focus
        Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {

            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Autofocus is cancelled only after success; a failed attempt is left as it is.
                if (success) {
                    camera.cancelAutoFocus();
                }
            }
        };
        CameraUtils.focusAt(camera, focusRect, focusCallback);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding = DataBindingUtil.getBinding(view);
        // Bind data
        binding.setFragment(this);
        // The order of these states defines gridMode: 0 none, 1 3x3, 2 center.
        binding.gridToggle.addState(R.drawable.ic_grid_none_white);
        binding.gridToggle.addState(R.drawable.ic_grid_3x3_white);
        binding.gridToggle.addState(R.drawable.ic_grid_center_white);
        gridMode = Settings.getInstance().getGridMode(getContext());
        binding.gridToggle.setCurrentState(gridMode);
        // The order of these states defines flashMode: 0 off, 1 auto, 2 on, matching
        // applyFlashMode's switch.
        binding.flashToggle.addState(R.drawable.ic_flash_off_white);
        binding.flashToggle.addState(R.drawable.ic_flash_auto_white);
        binding.flashToggle.addState(R.drawable.ic_flash_white);
        flashMode = Settings.getInstance().getFlashMode(getContext());
        binding.flashToggle.setCurrentState(flashMode);
        // Set defaults
        cameraId = Settings.getInstance().getCameraId(getContext());
        binding.previewView.setCallback(surfaceListener);
        binding.overlayView.setCallback(overlayListener);
        binding.overlayView.setGridMode(gridMode);
        loadFilter();
        // Created here but listening only between onResume and onPause.
        orientationHandler = new OrientationHandler(getContext());
        photoLoader = new MediaObserver(getContext());
        loadLastPhoto();
    }

    /**
     * Does nothing before a photo has been found. An unreadable file shows a snackbar instead of
     * starting the studio.
     */
    public void openStudio() {
        if (lastPhoto != null) {
            // Verify file
            if (!PhotoFiles.isReadable(getContext(), lastPhoto)) {
                Snackbar.make(binding.rootLayout, R.string.invalid_file, Snackbar.LENGTH_LONG).show();
                return;
            }
            Intent intent = StudioActivity.createIntent(getContext(), lastPhoto);
            startActivity(intent);
        }
    }

    /**
     * Refuses new shots while three saves are pending. The count rises only inside the picture
     * callback, so a takePicture that throws leaves it unchanged.
     */
    public void takePhoto() {
        if (pendingCaptures >= 3) {
            return;
        }
        // Muted here for the capture. The muting is undone only in onPause().
        CameraUtils.setMasterMute(getContext(), true);
        Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

            @Override
            public void onShutter() {
                // Shows the overlay's flash effect at the moment of exposure.
                binding.overlayView.startFlash();
            }
        };
        Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                // The Camera API stops the preview after a picture, so it is restarted through the
                // field; the parameter of the same name shadows it.
                CameraFragment.this.camera.startPreview();
                // If first capture
                if (pendingCaptures == 0) {
                    binding.thumbnailImage.setImageDrawable(null);
                    binding.savingProgress.setVisibility(View.VISIBLE);
                }
                // Show buffer counter if second capture
                if (pendingCaptures >= 1) {
                    binding.pendingCountText.setVisibility(View.VISIBLE);
                }
                pendingCaptures++;
                ViewTexts.setFormattedText(binding.pendingCountText, "%d", pendingCaptures);
                // Get all required data
                final byte[] jpegData = ArrayUtils.clone(data);
                try {
                    Context context = getContext();
                    final boolean saveOriginal = Settings.getInstance().isSaveOriginalCopy(context);
                    // At least one file is always written: with original saving off, only the
                    // filtered file is saved, even for "None"; with it on and filter "None", only
                    // the original is saved.
                    final boolean saveFiltered = !saveOriginal
                            || !currentFilter.getType().equals("None");
                    final File cameraFile = PhotoFiles.createCameraFile();
                    final File filteredFile = PhotoFiles.createFilteredFile(currentFilter, filterIntensity);
                    // Quality is capped at 90, the same value restartPreview gives the camera.
                    final int quality = Math.min(PhotoFiles.getJpegQuality(context), 90);
                    final int maxSize = PhotoFiles.getMaxSize(context);
                    final boolean mirrorMode = Settings.getInstance().isMirrorMode(context);
                    final boolean saveLocation = Settings.getInstance().isSaveLocationTags(context);
                    // So are the filter, the camera and the device rotation; a swipe, a camera
                    // switch or a turn while this capture saves changes the fields.
                    final ThemeItem captureFilter = currentFilter;
                    final float captureIntensity = filterIntensity;
                    final int facing = cameraInfo.facing;
                    final int orientation = cameraInfo.orientation;
                    final int rotation = deviceRotation;
                    // Save data in background
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                Bitmap image = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                                // Correct rotation
                                Matrix matrix = new Matrix();
                                // The angle combines the sensor orientation and the device
                                // rotation: a back sensor at 90 with rotation 0 gives 90°, and a
                                // front sensor at 270 with rotation 90 gives 180°. Mirroring is
                                // applied after rotating and only for the front camera.
                                if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                    matrix.setRotate(orientation - rotation);
                                    if (mirrorMode) {
                                        matrix.postScale(-1, 1);
                                    }
                                } else {
                                    matrix.setRotate(orientation + rotation);
                                }
                                // Resize image
                                if (maxSize != -1 && image.getWidth() > maxSize) {
                                    float scale = (float) maxSize / image.getWidth();
                                    matrix.postScale(scale, scale);
                                }
                                // Applies rotation, mirroring and scale in one pass; false turns
                                // off bilinear filtering during the transform.
                                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(),
                                        matrix, false);
                                // Save original image
                                if (saveOriginal) {
                                    BitmapUtils.saveBitmap(image, cameraFile, Bitmap.CompressFormat.JPEG, quality);
                                    if (saveLocation) {
                                        ExifWriter.writeLocation(cameraFile);
                                    }
                                    ExifWriter.writeDateTime(getContext(), cameraFile);
                                }
                                // Save filtered image
                                Bitmap tempImage = FilterManager.getInstance().applyFilter(getContext(), captureFilter,
                                        captureIntensity, image);
                                if (saveFiltered) {
                                    BitmapUtils.saveBitmap(tempImage, filteredFile, Bitmap.CompressFormat.JPEG, quality);
                                    if (saveLocation) {
                                        ExifWriter.writeLocation(filteredFile);
                                    }
                                    ExifWriter.writeDateTime(getContext(), filteredFile);
                                }
                            } catch (Exception ex) {
                                CommonsLog.logError(ex);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Scan saved files into media store
                            final ArrayList<File> fileList = new ArrayList<>();
                            if (saveFiltered) {
                                fileList.add(filteredFile);
                            }
                            if (saveOriginal) {
                                fileList.add(cameraFile);
                            }
                            MediaScannerConnection.OnScanCompletedListener scanCompleteListener = new MediaScannerConnection.OnScanCompletedListener() {

                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    fileList.remove(0);
                                    // Only when every file of this capture is scanned does the
                                    // capture stop counting. Three pending then count down: at 2
                                    // the counter shows "2", at 1 it hides, and at 0 progress
                                    // hides and the thumbnail reloads.
                                    if (fileList.size() <= 0) {
                                        pendingCaptures--;
                                        if (pendingCaptures == 0) {
                                            binding.savingProgress.setVisibility(View.GONE);
                                            loadLastPhoto();
                                        }
                                        if (pendingCaptures <= 1) {
                                            binding.pendingCountText.setVisibility(View.GONE);
                                        }
                                        ViewTexts.setFormattedText(binding.pendingCountText, "%d", pendingCaptures);
                                    }
                                }
                            };
                            // Since at least one save flag is true, the list always holds one or
                            // two files.
                            PhotoFiles.scanFiles(getContext(), scanCompleteListener, fileList.toArray(new File[0]));
                        }
                    }.execute();
                } catch (Exception ignored) {
                    // Nothing is saved for this capture, so it no longer counts as pending.
                    pendingCaptures--;
                    if (pendingCaptures == 0) {
                        binding.savingProgress.setVisibility(View.GONE);
                        loadLastPhoto();
                    }
                    if (pendingCaptures <= 1) {
                        binding.pendingCountText.setVisibility(View.GONE);
                    }
                    ViewTexts.setFormattedText(binding.pendingCountText, "%d", pendingCaptures);
                }
            }
        };
        try {
            camera.takePicture(shutterCallback, null, pictureCallback);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cycles through the device's cameras: with 2 cameras, id 1 becomes 0. The new id is persisted
     * and the camera reopened.
     */
    public void switchCamera() {
        cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
        Settings.getInstance().setCameraId(getContext(), cameraId);
        startCamera();
    }

    /**
     * Stores the outgoing filter's intensity, moves one filter back, restores the saved intensity
     * or 1, then updates the preview, shutter, labels and the saved filter id.
     */
    public void previousFilter() {
        intensityMap.put(currentFilter, filterIntensity);
        currentFilter = getAdjacentFilter(-1);
        filterIntensity = MapUtils.getOrDefault(intensityMap, currentFilter, 1f);
        binding.previewView.setFilter(currentFilter, filterIntensity);
        binding.shutterButton.setFilter(currentFilter);
        ViewTexts.setFormattedText(binding.filterNameText, "%s", currentFilter.getName().toUpperCase());
        ViewTexts.setFormattedText(binding.intensityText, "%d%%", Math.round(filterIntensity * 100));
        binding.intensityText.setVisibility(currentFilter.getType().equals("None") ? View.GONE : View.VISIBLE);
        ViewAnimations.fadeView(binding.filterInfoPanel, false, 400);
        Settings.getInstance().setLastFilter(getContext(), currentFilter.getId());
    }

    /**
     * Mirrors previousFilter, stepping forward instead.
     */
    public void nextFilter() {
        intensityMap.put(currentFilter, filterIntensity);
        currentFilter = getAdjacentFilter(1);
        filterIntensity = MapUtils.getOrDefault(intensityMap, currentFilter, 1f);
        binding.previewView.setFilter(currentFilter, filterIntensity);
        binding.shutterButton.setFilter(currentFilter);
        ViewTexts.setFormattedText(binding.filterNameText, "%s", currentFilter.getName().toUpperCase());
        ViewTexts.setFormattedText(binding.intensityText, "%d%%", Math.round(filterIntensity * 100));
        binding.intensityText.setVisibility(currentFilter.getType().equals("None") ? View.GONE : View.VISIBLE);
        ViewAnimations.fadeView(binding.filterInfoPanel, false, 400);
        Settings.getInstance().setLastFilter(getContext(), currentFilter.getId());
    }

    /**
     * The thumbnail is requeried only if the observer reports changes since the last query reset
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        binding.previewView.onResume();
        orientationHandler.enable();
        if (photoLoader.hasChanged()) {
            loadLastPhoto();
        }
    }

    /**
     * Releases the camera and undoes the mute that takePhoto sets.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopCamera();
        binding.previewView.onPause();
        orientationHandler.disable();
        CameraUtils.setMasterMute(getContext(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        photoLoader.unregister(getContext());
    }

    /**
     * Reacts to the RotationListener callbacks: onSideChanged rotates the listed controls and the
     * overlay, and onFullChanged records deviceRotation for captures and passes it to the preview.
     */
    private class OrientationHandler extends RotationListener {

        private OrientationHandler(Context context) {
            super(context);
        }

        @Override
        public void onSideChanged(int rotation) {
            View[] noFlipViews = new View[]{
                    binding.filterInfoPanel, binding.switchButton, binding.gridToggle,
                    binding.flashToggle, binding.thumbnailImage, binding.galleryButton
            };
            for (View view : noFlipViews) {
                ViewAnimations.rotateView(view, rotation);
            }
            binding.overlayView.setOrientation(rotation);
        }

        @Override
        public void onFullChanged(int rotation) {
            deviceRotation = rotation;
            binding.previewView.setRotate(rotation);
        }
    }
}
