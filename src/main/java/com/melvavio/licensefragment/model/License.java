package com.melvavio.licensefragment.model;

import android.content.Context;

import com.melvavio.licensefragment.R;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;

/**
 * One open-source license: a title and the text of its type with year and owner filled in. The
 * text is read once here, so the object can travel in the fragment's arguments.
 */
public class License implements Serializable {
    private String title;
    private String license;

    public License(Context context, String title, LicenseType licenseType, String year, String owner) {
        this.title = title;
        String text = readRawFile(context, getRawId(licenseType));
        // A template with a copyright line takes year and owner there; otherwise they head the text.
        if (text.contains("%1$s")) {
            license = String.format(text, year, owner);
        } else {
            license = "Copyright " + year + " " + owner + "\n\n" + text;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getLicense() {
        return license;
    }

    private static int getRawId(LicenseType licenseType) {
        switch (licenseType) {
            case APACHE_LICENSE_20: return R.raw.apache_license_v20;
            case MIT_LICENSE:       return R.raw.mit_license;
            default:                throw new IllegalArgumentException("No text for " + licenseType);
        }
    }

    private static String readRawFile(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }
}
