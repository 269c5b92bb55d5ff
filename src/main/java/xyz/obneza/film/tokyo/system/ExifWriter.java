/*
 * Writes EXIF tags into an existing image file in place. One call stamps the current time with
 * make and model strings from resources. The other stores the fix held by LocationTracker as GPS
 * tags. Each call opens the file, sets its tags and saves, and any IOException ends the call
 * without a signal to the caller.
 */
package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.location.Location;
import android.support.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xyz.obneza.film.analog.R;

public final class ExifWriter {
    /**
     * Shared by every toExifRational call, which is synchronized so two threads never fill it at
     * once.
     */
    private static final StringBuilder builder = new StringBuilder(20);

    private static String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    private static String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }

    // Degrees, minutes and seconds as EXIF rationals.
    private static synchronized String toExifRational(double coordinate) {
        // The sign is dropped here and carried by the Ref tag instead. For example, -12.5 gives
        // 12/1,30/1,0/1000 with ref S or W. Seconds keep three decimals through the thousandths
        // denominator.
        coordinate = Math.abs(coordinate);
        int degree = (int) coordinate;
        coordinate *= 60;
        coordinate -= degree * 60;
        int minute = (int) coordinate;
        coordinate *= 60;
        coordinate -= minute * 60;
        int second = (int) (coordinate * 1000);

        builder.setLength(0);
        return builder.append(degree).append("/1,")
            .append(minute).append("/1,")
            .append(second).append("/1000")
            .toString();
    }

    public static void writeDateTime(Context context, File file) {
        Date date = new Date();
        // Formats in the device's default time zone, using the colon-separated form EXIF uses for
        // DateTime.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        String exifDate = dateFormat.format(date);

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute("DateTime", exifDate);
            exif.setAttribute("Make", context.getString(R.string.exif_make));
            exif.setAttribute("Model", context.getString(R.string.exif_model));
            exif.saveAttributes();
        } catch (IOException e) {
        }
    }

    public static void writeLocation(File file) {
        try {
            Location location = LocationTracker.getInstance().getLastLocation();
            // With no fix yet, the file is left untouched.
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute("GPSLatitude", toExifRational(latitude));
                exif.setAttribute("GPSLatitudeRef", latitudeRef(latitude));
                exif.setAttribute("GPSLongitude", toExifRational(longitude));
                exif.setAttribute("GPSLongitudeRef", longitudeRef(longitude));
                exif.saveAttributes();
            }
        } catch (IOException e) {
        }
    }
}
