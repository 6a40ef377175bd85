/*
 * Reads bundle_version.txt from the APK assets as one trimmed string, or returns an empty string
 * if the asset cannot be opened or read.
 */
package com.pelvario.planner.update;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class UpdateHelper {

    public static String getAssetsBundleVersion(Context context) {
        try (InputStream in = context.getAssets().open("bundle_version.txt")) {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // stream; trim then turns, for example, "1.2.3\n" into "1.2.3".
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
        } catch (IOException e) {
            return "";
        }
    }
}
