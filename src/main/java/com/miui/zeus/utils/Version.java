/*
 * An immutable three-part version number printed as major.minor.patch, for example 2.7.3 for (2,
 * 7, 3).
 */
package com.miui.zeus.utils;

public final class Version {
    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
