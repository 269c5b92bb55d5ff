/*
 * Holds one app entry (package, class, label and icon file) as a Jackson-mapped bean, plus a sort
 * order kept out of JSON. Two entries are equal when package name and class name match. Label,
 * icon and sort order therefore never affect equality, hashing or lookups in sets and maps.
 */
package xyz.obneza.film.tokyo.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class AppInfo {

    private String packageName;
    private String className;
    private String label;
    private File icon;

    /**
     * Ignored by Jackson, so it is lost on a JSON round trip and comes back as 0.
     */
    private int sortOrder;

    @JsonIgnore
    public int getSortOrder() {
        return sortOrder;
    }

    @JsonIgnore
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AppInfo)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        AppInfo info = (AppInfo) obj;
        // Null names compare equal to null, so two entries with both names null are equal.
        return new EqualsBuilder()
                .append(packageName, info.packageName)
                .append(className, info.className)
                .isEquals();
    }

    @JsonProperty("className")
    public String getClassName() {
        return className;
    }

    @JsonProperty("icon")
    public File getIcon() {
        return icon;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("packageName")
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals(), so equal entries hash alike.
        return new HashCodeBuilder()
                .append(packageName)
                .append(className)
                .toHashCode();
    }

    @JsonProperty("className")
    public void setClassName(String className) {
        this.className = className;
    }

    @JsonProperty("icon")
    public void setIcon(File icon) {
        this.icon = icon;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    @JsonProperty("packageName")
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
