package xyz.obneza.film.tokyo.system;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import xyz.obneza.film.analog.R;

public final class ExifWriter {
    /**
     * Shared across calls, which is why toExifRational is synchronized.
     */
    private static final StringBuilder builder = new StringBuilder(20);

    private static String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    private static String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }

    // Degrees, minutes and seconds as EXIF rationals.
    private static synchronized String toExifRational(double coorditate) {
        coorditate = Math.abs(coorditate);
        int degree = (int) coorditate;
        coorditate *= 60;
        coorditate -= degree * 60;
        int minute = (int) coorditate;
        coorditate *= 60;
        coorditate -= minute * 60;
        int second = (int) (coorditate * 1000);

        builder.setLength(0);
        return builder.append(degree).append("/1,")
            .append(minute).append("/1,")
            .append(second).append("/1000,")
            .toString();
    }

    public static void writeDateTime(Context context, File file) {
        Date date = new Date();
        // EXIF date layout in the default time zone. Locale.US keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
        String exifDate = dateFormat.format(date);

        // An IOException is swallowed, so callers get no signal that tagging failed.
        try {
            android.support.c.a exif = new android.support.c.a(file.getAbsolutePath());
            exif.a("DateTime", exifDate);
            exif.a("Make", context.getString(R.string.exif_make));
            exif.a("Model", context.getString(R.string.exif_model));
            exif.a();
        } catch (IOException e) {
        }
    }

    public static void writeLocation(File file) {
        try {
            Location location = LocationTracker.getInstance().getLastLocation();
            // Without a known fix, nothing is written. Latitude and longitude are always written
            // together with their Refs.
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();

                android.support.c.a exif = new android.support.c.a(file.getAbsolutePath());
                exif.a("GPSLatitude", toExifRational(latitude));
                exif.a("GPSLatitudeRef", latitudeRef(latitude));
                exif.a("GPSLongitude", toExifRational(longitude));
                exif.a("GPSLongitudeRef", longitudeRef(longitude));
                exif.a();
            }
        } catch (IOException e) {
        }
    }
}
