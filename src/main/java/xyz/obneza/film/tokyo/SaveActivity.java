package xyz.obneza.film.tokyo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import xyz.obneza.film.analog.R;
import xyz.obneza.film.tokyo.databinding.SaveActivityBinding;
import xyz.obneza.film.tokyo.model.Photo;
import xyz.obneza.film.tokyo.model.ThemeItem;
import xyz.obneza.film.tokyo.system.BitmapUtils;
import xyz.obneza.film.tokyo.system.ExifWriter;
import xyz.obneza.film.tokyo.system.FilterManager;
import xyz.obneza.film.tokyo.system.PhotoFiles;
import xyz.obneza.util.DisplayUtils;

public final class SaveActivity
extends AppCompatActivity {
    
    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, Photo photo,
            ThemeItem filter, float intensity) {
        
        Intent in = new Intent(context, SaveActivity.class);
        in.putExtra("KEY_PHOTO", photo);
        in.putExtra("KEY_FILTER", filter);
        in.putExtra("KEY_INTENSITY", intensity);
        return in;
    }
    
    private SaveActivityBinding binding;
    private Photo photo;
    private ThemeItem filter;
    private float intensity;
    
    /**
     * Kept so that onDestroy can cancel a save that is still running.
     */
    private AsyncTask<File, Object, Object> saveTask;
    
    private void saveBitmap(Bitmap bitmap, File file) throws IOException {
        int quality = PhotoFiles.getJpegQuality(this);

        BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG, quality);

        // The EXIF date is written only after the JPEG file exists.
        ExifWriter.writeDateTime(this, file);
    }
    
    /**
     * Animates a progress view. First it is translated upward by 30 dp,
     * then it is translated back down. Finally, <code>endAction</code> is called.
     * 
     * @param view
     *      the progress view
     * @param endAction
     *      the <code>Runnable</code> to be called when the animation is done,
     *      or <code>null</code> if nothing should be called.
     */
    private void animateTranslation(final View view, final Runnable endAction) {
        // Reset first so every run starts from rest, even if an earlier run was cut short.
        view.setTranslationY(0);
        final Runnable returnAnimation = new Runnable() {
            
            @Override
            public void run() {
                view.animate().translationY(0).setDuration(250).withEndAction(endAction)
                .start();
            }
        };
        // A negative offset moves the view up. For example, 30 dp at density 2.0 gives -60 px.
        int offset = -DisplayUtils.getInstance().dpToPx(this, 30);
        view.animate().translationY(offset).setDuration(250).withEndAction(returnAnimation)
        .start();
    }
    
    private Bitmap loadBitmap() throws IOException {
        int maxSize = PhotoFiles.getMaxSize(SaveActivity.this);
        Bitmap bitmap;
        // A max size of -1 means no limit: the photo is decoded sampled rather than fitted into a
        // maxSize square.
        if (maxSize == -1) {
            bitmap = BitmapUtils.decodeSampled(getContentResolver(), photo.getUri(),
                    Bitmap.Config.ARGB_8888, -1);
        } else {
            bitmap = BitmapUtils.decodeFit(getContentResolver(), photo.getUri(),
                    Bitmap.Config.ARGB_8888, maxSize, maxSize);
        }
        return bitmap;
    }
    
    /**
     * Starts the saving animation as well as the saving process.
     * <p>The photo is saved by a background task in three phases:</p>
     * <ol>
     * <li>Decode and load the photo</li>
     * <li>Apply filter</li>
     * <li>Save file</li>
     * </ol>
     * <p>Each phase animates its progress view. An unfiltered photo from a
     * file is returned as it is. When done, the file is scanned and the
     * activity finishes with the scanned Uri as its result.</p>
     */
    private void startSaving() {
        saveTask = new AsyncTask<File, Object, Object>() {
            
            @Override
            protected Object doInBackground(File... outputFiles) {
                try {
                    // Unfiltered file photos are not re-encoded and the source file itself is
                    // returned. The sleeps only pace the progress animations.
                    if (filter.getType().equals("None")
                    && photo.getUri().getScheme().equals("file")) {
                        File source = new File(photo.getUri().getPath());
                        
                        publishProgress(0.25f, binding.progress1View);
                        Thread.sleep(100);
                        // Cancellation is checked between phases, and a cancelled task returns
                        // null.
                        if (isCancelled()) {
                            return null;
                        }
                        
                        publishProgress(0.50f, binding.progress2View);
                        Thread.sleep(100);
                        if (isCancelled()) {
                            return null;
                        }
                        
                        publishProgress(0.75f, binding.progress3View);
                        Thread.sleep(100);
                        if (isCancelled()) {
                            return null;
                        }
                        
                        return source;
                        
                    } else {
                        publishProgress(0.25f, binding.progress1View);
                        Bitmap bitmap = loadBitmap();
                        if (isCancelled()) {
                            return null;
                        }
                    
                        publishProgress(0.50f, binding.progress2View);
                        // Apply the chosen filter to the source bitmap.
                        FilterManager fm = FilterManager.getInstance();
                        Bitmap dest = fm.applyFilter(SaveActivity.this, filter,
                                intensity, bitmap);
                        if (isCancelled()) {
                            return null;
                        }
                        
                        publishProgress(0.75f, binding.progress3View);
                        // The filtered bitmap goes to the file created before execute().
                        saveBitmap(dest, outputFiles[0]);
                        
                        return outputFiles[0];
                    }
                } catch (Exception e) {
                    // Failures are returned rather than thrown, so onPostExecute can tell them
                    // apart from the File result.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object data) {
                // An Exception result ends with an error toast and no scan; the activity finishes
                // with no result.
                if (!(data instanceof Exception)) {
                    File outFile = (File) data;
                    // Rescan the gallery, since we have a new photo.
                    PhotoFiles.scanFiles(SaveActivity.this,
                            new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, final Uri uri) {
                            Runnable endAction = new Runnable() {
                                @Override
                                public void run() {
                                    // The scanned Uri becomes the data of the RESULT_OK intent.
                                    Intent data = new Intent(null, uri);
                                    setResult(Activity.RESULT_OK, data);
                                    finish();
                                }
                            };

                            // finish() waits until the fourth progress animation has ended.
                            animateTranslation(binding.progress4View, endAction);
                        }
                    }, outFile);
                } else {
                    Toast.makeText(SaveActivity.this, R.string.error_has_occurred, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            protected void onProgressUpdate(Object... args) {
                // args are (fraction, view). Only the view is used.
                View progress = (View) args[1];
                animateTranslation(progress, null);
            }
        };
        try {
            // The output file is created on the main thread before the task starts. On IOException
            // nothing is saved, and the activity shows an error and finishes with no result.
            File file = PhotoFiles.createFilteredFile(filter, intensity);
            saveTask.execute(file);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_has_occurred, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The source photo, the filter and its intensity come from the Intent.
        photo = getIntent().getParcelableExtra("KEY_PHOTO");
        filter = getIntent().getParcelableExtra("KEY_FILTER");
        // Intensity defaults to 1 when the extra is missing.
        intensity = getIntent().getFloatExtra("KEY_INTENSITY", 1);
        
        // Without a photo or a filter there is nothing to save, so the activity closes at once.
        if (photo == null || filter == null) {
            finish();
        } else {
            binding = DataBindingUtil.setContentView(this, R.layout.activity_save);
            binding.setActivity(this);
            startSaving();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveTask != null && saveTask.getStatus() == AsyncTask.Status.RUNNING) {
            // cancel(false) does not interrupt the task. The current phase finishes, and the next
            // isCancelled() check makes the task return null.
            saveTask.cancel(false);
        }
    }
}
