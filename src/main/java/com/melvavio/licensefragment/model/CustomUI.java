package com.melvavio.licensefragment.model;

import java.io.Serializable;

/**
 * Colours of the license list. Serializable so that it can travel in the fragment's arguments.
 */
public class CustomUI implements Serializable {
    private int licenseBackgroundColor;
    private int licenseTextColor;

    public CustomUI setLicenseBackgroundColor(int color) {
        licenseBackgroundColor = color;
        return this;
    }

    public CustomUI setLicenseTextColor(int color) {
        licenseTextColor = color;
        return this;
    }

    public int getLicenseBackgroundColor() {
        return licenseBackgroundColor;
    }

    public int getLicenseTextColor() {
        return licenseTextColor;
    }
}
