/*
 * Keeps static app state that initialize fills from an Activity: the package name, app name and
 * version, the context, a handler, resources, display metrics, density, locale and directories.
 * The other methods read those statics, so initialize must run first. dpToPx uses density, the
 * drawable and string lookups use resources and packageName, and translate reads the map that
 * loadStrings builds at the end of initialize. The class also hashes the device ID, loads a
 * key/value string table from assets that matches the locale's language, and opens an app store
 * page from a URL template that an asset can override.
 */
package com.dorrevex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import misc.Util;

public class AppInfo extends Util {
    public static String packageName;
    public static String appName;
    public static String appVersion;

    private static String logTag;

    // Logical Screen Size

    private static int logicalWidth;
    private static int logicalHeight;

    // The Application Context

    public static Activity activity;
    public static Handler handler;
    public static Context context;
    public static AssetManager assets;
    public static Resources resources;
    public static DisplayMetrics displayMetrics;
    public static float density;
    public static Locale locale;
    public static PackageManager packageManager;
    public static File cacheDirectory;
    public static File filesDirectory;

    public static void initialize(Activity act, String tag) {
        activity = act;
        logTag = tag;
        // Logging starts off, so the extra_depth overload of log writes nothing until
        // loggingEnabled is turned on.
        loggingEnabled = false;

        setLogger(new AndroidLogger(tag));

        String package_name = act.getPackageName();

        debugMode = package_name.endsWith("_debug");

        if (package_name.endsWith("_debug")) {
            // Removes the six characters of "_debug", so "com.example.app_debug" becomes
            // "com.example.app". The suffixed name is still used in getPackageInfo below, because
            // that is the installed package, while packageName is used for resource lookups.
            packageName = package_name.substring(0, package_name.length() - 6);
        }
        else {
            packageName = package_name;
        }

        log("========================================================================");
        log("Activity: ", act);
        log("Package name: ", packageName);

        packageManager = act.getPackageManager();

        // If the package info can't be read, the error is only logged, appVersion and appName stay
        // null, and setup continues.
        try {
            PackageInfo package_info = packageManager.getPackageInfo(package_name, 0);

            appVersion = package_info.versionName;
            log("App version: ", appVersion);

            ApplicationInfo application_info = package_info.applicationInfo;
            appName = packageManager.getApplicationLabel(application_info).toString();
            log("App name: ", appName);
        }
        catch (Exception exception) {
            logError(exception);
        }

        context = act.getApplicationContext();
        // A Handler made with no Looper binds to the calling thread's Looper, so initialize must
        // run on a thread that has one, such as the main thread.
        handler = new Handler();

        log("App context: ", context);
        // getHashedDeviceId reads context, so it has to be called after context is set just above.
        log("Hashed Device ID: ", getHashedDeviceId().toUpperCase());

        assets = act.getAssets();
        resources = act.getResources();
        displayMetrics = resources.getDisplayMetrics();
        // After masking, the large and xlarge size classes are both at least
        // SCREENLAYOUT_SIZE_LARGE, so both count as a tablet.
        isTablet = (resources.getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Needs displayMetrics, which is set above.
        updateLogicalSize();
        density = displayMetrics.density;

        log(displayMetrics);
        log("logicalWidthPixels: ", logicalWidth, ", logicalHeightPixels: ", logicalHeight);

        cacheDirectory = act.getCacheDir();
        filesDirectory = act.getFilesDir();

        log("cacheDirectory: ", cacheDirectory);
        log("filesDirectory: ", filesDirectory);

        locale = resources.getConfiguration().locale;
        log("locale: ", locale);

        // Must come last because it reads assets and locale.
        loadStrings();
    }

    /**
     * Writes at warning level under logTag, and only while loggingEnabled is true.
     */
    public static void log(int extra_depth, String tag, Object ... objects) {
        if (loggingEnabled) Log.w(logTag, tag + "   \t" + callerLocation(extra_depth+1) + "  " + formatObjects(objects));
    }

    private static void updateLogicalSize() {
        // The pixel size is divided by density and truncated, so 1080 px at density 2.75 gives 392
        // dp.
        logicalWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        logicalHeight = (int) (displayMetrics.heightPixels / displayMetrics.density);
    }

    public static int dpToPx(int dp_value) {
        // Rounded to the nearest pixel, so 10 dp at density 2.75 yields 28 px.
        return (int) (density * dp_value + 0.5f);
    }

    public static Drawable loadDrawable(String name) {
        int id = getDrawableId(name);
        // getIdentifier returns 0 when no drawable has that name, so both an unknown name and a
        // null name give null.
        return (id == 0) ? null : resources.getDrawable(id);
    }

    public static int getDrawableId(String name) {
        return (name == null)? 0 : resources.getIdentifier(name, "drawable", packageName);
    }

    /**
     * Hashes ANDROID_ID with MD5 into 32 lowercase hex digits, or returns null if MD5 is not
     * available.
     */
    public static final String getHashedDeviceId() {
        String id = null;

        try {
            String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            log("Settings.Secure.ANDROID_ID: ", device_id);

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(device_id.getBytes());

            byte messageDigest[] = digest.digest();

            // Create Hex String

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte into 0 to 255, and the padding below
                // keeps two digits, so the byte 0x0A becomes "0a" and not "a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                sb.append(h);
            }

            id = sb.toString();
        }
        catch (NoSuchAlgorithmException exception) {
            logError(exception);
        }

        return id;
    }

    // Localized Strings

    private static final String[] EMPTY_ARRAY = new String[0];
    /**
     * Maps source strings to their translations. loadStrings builds it, and translate reads it, so
     * translate must not run before loadStrings.
     */
    private static HashMap<String, String> strings;

    public static String getStringById(int id) {
        return resources.getString(id);
    }

    public static String getStringByName(String name) {
        // getIdentifier returns 0 for an unknown name, and Resources.getString(0) throws
        // Resources.NotFoundException.
        return resources.getString(getStringId(name));
    }

    public static int getStringId(String name) {
        return resources.getIdentifier(name, "string", packageName);
    }

    public static String translate(String string) {
        String translated_string = strings.get(string);
        // With no translation entry, the input string is returned as it is.
        return (translated_string != null)? translated_string : string;
    }

    static void loadStrings() {
        strings = new HashMap<String, String>(127);

        try {
            // For language "fr" this matches names such as "app-fr.strings". Every matching file
            // is loaded into one map, so a key found in more than one file keeps the value from
            // the last file read.
            String suffix = "-" + locale.getLanguage() + ".strings";
            String[] files = assets.list("strings");

            for (String file : files) {
                if (file.endsWith(suffix)) {
                    loadStringFile("strings/" + file);
                }
            }
        }
        catch (IOException exception) {
            logError(exception);
        }
    }

    private static void loadStringFile(String file) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(assets.open(file), "UTF-8"));
            String line;

            while ((line = reader.readLine()) != null) {
                // The line is split at the first '=', so a key can't contain '=' but a value can.
                // Lines without '=' are skipped.
                int equal = line.indexOf('=');

                if (equal != -1) {
                    String key = line.substring(0, equal).trim();
                    String value = line.substring(equal + 1).trim();

                    // A trailing TERMINATOR is cut by exactly one character, and the remaining
                    // text is trimmed again.
                    if (value.endsWith(TERMINATOR)) {
                        value = value.substring(0, value.length() - 1).trim();
                    }

                    // A pair is kept only when both key and value are wrapped in QUOTE. The
                    // wrapping characters are removed and every other line is ignored.
                    if (key.startsWith(QUOTE) && key.endsWith(QUOTE) && value.startsWith(QUOTE) && value.endsWith(QUOTE)) {
                        key = key.substring(1, key.length() - 1);
                        value = value.substring(1, value.length() - 1);

                        strings.put(key, value);
                    }
                }
            }
        }
        catch (IOException exception) {
            logError(exception);
        }
        finally {
            // Closing in finally releases the reader even when a read fails partway through.
            close(reader);
        }
    }

    // App Store

    public static boolean openAppStorePage() {
        return openAppStoreFor(packageName);
    }

    public static boolean openAppStoreFor(String package_name) {
        String appstore_template = "market://details?id=%s";

        try {
            // If the "appstore" asset exists, its contents replace the template. Any failure, such
            // as a missing asset, keeps the default.
            appstore_template = new String(readBytes(assets.open("appstore")), "UTF-8");
        }
        catch (Exception exception) {
            // keep the default store URL template
        }

        String appstore_url = String.format(appstore_template, package_name);

        log("appstore: ", appstore_template, ", url: ", appstore_url);

        try {
            Uri uri = Uri.parse(appstore_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);

            return true;
        }
        catch (Exception exception) {
            log("Failed to launch App Store: ", exception);
        }

        return false;
    }
}
