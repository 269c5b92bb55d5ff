/*
 * Describes a theme by id, name, type, color string, lookup, blending and material. Jackson reads
 * and writes it as JSON, and it passes between components as a Parcelable. Identity is the id
 * alone. The color string is parsed to an int on first use and cached until setColor() replaces
 * it.
 */
package xyz.obneza.film.tokyo.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class ThemeItem implements Parcelable {

    private String id;
    private String name;
    private String type;
    private String color;
    /**
     * Parsed value of color. It is not written to JSON or the parcel, so it is rebuilt on demand.
     */
    private Integer cachedColor;
    private String lookup;
    private String blending;
    private String material;

    public ThemeItem() {
    }

    private ThemeItem(Parcel in) {
        // Reads in the exact order writeToParcel() writes; reordering either side would shift
        // every field.
        id = in.readString();
        name = in.readString();
        type = in.readString();
        color = in.readString();
        lookup = in.readString();
        blending = in.readString();
        material = in.readString();
    }

    @JsonIgnore
    public int getColorInt() {
        if (cachedColor == null) {
            // Color.parseColor throws IllegalArgumentException for an unknown color. Nothing is
            // cached then, so each call parses again.
            cachedColor = Color.parseColor(color);
        }
        return cachedColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ThemeItem)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        ThemeItem item = (ThemeItem) obj;
        // Only id counts, so items with the same id but different other fields are equal; two null
        // ids are equal too.
        return new EqualsBuilder()
                .append(id, item.id)
                .isEquals();
    }

    @JsonProperty("blending")
    public String getBlending() {
        return blending;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("lookup")
    public String getLookup() {
        return lookup;
    }

    @JsonProperty("material")
    public String getMaterial() {
        return material;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(id)
                .toHashCode();
    }

    @JsonProperty("blending")
    public void setBlending(String blending) {
        this.blending = blending;
    }

    @JsonProperty("color")
    public void setColor(String color) {
        this.color = color;
        // Clears the cache so the next getColorInt() parses the new string.
        this.cachedColor = null;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("lookup")
    public void setLookup(String lookup) {
        this.lookup = lookup;
    }

    @JsonProperty("material")
    public void setMaterial(String material) {
        this.material = material;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven strings in a fixed order that the Parcel constructor reads back;
        // cachedColor is left out.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(color);
        dest.writeString(lookup);
        dest.writeString(blending);
        dest.writeString(material);
    }

    /**
     * Parcelable requires this to rebuild items, and arrays of them, from a parcel.
     */
    public static final Creator<ThemeItem> CREATOR = new Creator<ThemeItem>() {
        @Override
        public ThemeItem createFromParcel(Parcel in) {
            return new ThemeItem(in);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            return new ThemeItem[size];
        }
    };
}
