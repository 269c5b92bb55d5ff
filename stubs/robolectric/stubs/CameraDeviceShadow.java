// Stands in for the camera device behind android.hardware.Camera, where Robolectric's ShadowCamera
// reports few sizes and modes and hands the JPEG callback an empty array. Each open gets the
// settings of a back or front camera (by the facing given to ShadowCamera.addCameraInfo): its
// supported preview and picture sizes (4:3 above and below 3 MP and other ratios), focus, scene
// and flash modes. getParameters returns a copy of them, setParameters keeps the copy given, and
// takePicture, while the preview runs, stops it and calls the shutter back and then the JPEG
// callback with a real JPEG of the set picture size and quality. A camera open and not released
// cannot be opened again, and the display orientation leaves the camera's own one as it is.
// Registered for every test in src/test/resources/robolectric.properties (shadows=).
package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Camera.class)
public class CameraDeviceShadow extends ShadowCamera {
    private static final String BACK = "preview-size=640x480;picture-size=640x480;jpeg-quality=95"
            + ";preview-size-values=1920x1080,1440x1080,1280x960,1280x720,960x720,640x480,320x240"
            + ";picture-size-values=4032x3024,4032x2268,3264x2448,2560x1440,2048x1536,2000x1500,"
            + "1600x1200,1920x1080,640x480"
            + ";focus-mode=auto;focus-mode-values=auto,continuous-picture,continuous-video,macro,infinity"
            + ";scene-mode=auto;scene-mode-values=auto,hdr,night,portrait,landscape"
            + ";flash-mode=off;flash-mode-values=off,auto,on,torch"
            + ";max-num-focus-areas=1;max-num-metering-areas=1";
    // A front camera with fixed focus and neither scene modes nor flash.
    private static final String FRONT = "preview-size=640x480;picture-size=640x480;jpeg-quality=95"
            + ";preview-size-values=1280x720,960x720,640x480,320x240"
            + ";picture-size-values=2592x1944,1920x1080,1280x960,640x480"
            + ";focus-mode=fixed;focus-mode-values=fixed"
            + ";max-num-focus-areas=0;max-num-metering-areas=1";

    private static final Map<Integer, Camera> inUse = new HashMap<>();
    private static Object process;

    @RealObject private Camera camera;
    private int cameraId;
    private String settings;
    private int displayOrientation;

    @Implementation
    protected static Camera open(int cameraId) {
        if (inUse().containsKey(cameraId)) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Camera camera = Shadow.newInstanceOf(Camera.class);
        CameraDeviceShadow shadow = Shadow.extract(camera);
        shadow.cameraId = cameraId;
        shadow.settings = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? FRONT : BACK;
        inUse().put(cameraId, camera);
        return camera;
    }

    /** The camera with this id that is open and not yet released, or null. */
    public static Camera openCamera(int cameraId) {
        return inUse().get(cameraId);
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        // This keeps answering after release, whereas android.hardware.Camera throws a
        // RuntimeException once the camera has been released.
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ClassParameter.from(Camera.class, camera));
        parameters.unflatten(settings);
        return parameters;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        // Any values are kept, supported or not; the framework's setParameters throws a
        // RuntimeException when the camera rejects them.
        settings = parameters.flatten();
    }

    @Implementation
    @Override
    protected void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        inUse().remove(cameraId, camera);
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback jpeg) {
        if (!isPreviewing()) {
            throw new RuntimeException("takePicture failed");
        }
        stopPreview();
        Camera.Parameters parameters = getParameters();
        final Camera.Size size = parameters.getPictureSize();
        final int quality = parameters.getJpegQuality();
        // Callbacks run on the looper of the thread calling takePicture, or on the main looper.
        // android.hardware.Camera instead delivers them on the looper of the thread that opened
        // the camera, or the main one.
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (raw != null) {
                    raw.onPictureTaken(null, camera);
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(capture(size.width, size.height, quality), camera);
                }
            }
        });
    }

    /** A grey frame with a white block in the sensor's top left corner, as a JPEG. */
    private static byte[] capture(int width, int height, int quality) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.DKGRAY);
        canvas.clipRect(0, 0, width / 4, height / 4);
        canvas.drawColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, quality, out);
        frame.recycle();
        return out.toByteArray();
    }

    /** The cameras in use in this run of the app; a new application (a new test) finds none. */
    private static Map<Integer, Camera> inUse() {
        if (process != RuntimeEnvironment.getApplication()) {
            process = RuntimeEnvironment.getApplication();
            inUse.clear();
        }
        return inUse;
    }
}
