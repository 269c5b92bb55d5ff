/*
 * Carries one image Uri between screens as a Parcelable. The Uri is its only state, written as one
 * parcelable and read back the same way.
 */
package xyz.obneza.film.tokyo.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image, known by its Uri: a file Uri for gallery and camera photos, any readable Uri for a
 * shared image.
 */
public final class Photo implements Parcelable {

    /**
     * Null for a Photo made with the no-argument constructor until setUri is called.
     */
    private Uri uri;

    public Photo() {
    }

    private Photo(Parcel in) {
        // The Uri class loader lets the parcel rebuild the Uri. This single read must mirror
        // writeToParcel.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * The path part of the Uri, which for a file Uri is the file's path.
     */
    public String getPath() {
        // Throws NullPointerException while no Uri is set.
        return uri.getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
