/*
 * Wraps a short name string, built either directly or from the last segment of a package name, and
 * compares by that string, so equal names work as the same map key or set element.
 */
package com.privolor.data;

import app.util.AppUtils2;

public class ShortName {
    public final String value;

    public ShortName(String shortName) {
        this.value = shortName;
    }

    public static ShortName fromPackageName(String packageName)
    {
        return new ShortName(AppUtils2.getLastSegment(packageName));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShortName shortName = (ShortName) o;

        // Two instances with null values are equal, which matches the hash code of 0 below.
        return value != null ? value.equals(shortName.value) : shortName.value == null;

    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
