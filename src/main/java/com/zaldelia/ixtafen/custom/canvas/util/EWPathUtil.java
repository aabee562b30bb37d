/*
 * Builds absolute paths for the app's storage folders from the application context and fixed
 * folder names, and creates those folders when the class loads. Most folders sit under
 * filesDir/game_data, one sits directly under filesDir, and two come from an external storage
 * lookup. The static block runs after the static fields above it, so APP_CONTEXT and the app label
 * are resolved first, and the app context must already exist when the class is first touched.
 */
package com.zaldelia.ixtafen.custom.canvas.util;

import android.content.Context;
import android.os.Environment;

import com.zaldelia.ixtafen.custom.canvas.MainApplication;
import com.zaldelia.utils.FilePathUtils;
import com.zaldelia.utils.FileUtils;

import java.io.File;

public class EWPathUtil {

    /**
     * Read once when the class initializes; every path getter and the static block call
     * getFilesDir on it, so a null context would make the whole class fail on first use.
     */
    private static final Context APP_CONTEXT = MainApplication.Companion.getAppContext();

    /**
     * Resolved through getAppName during class initialization, from the application's label
     * resource.
     */
    private static final String PHONE_PACKAGE_DIR = getAppName(APP_CONTEXT);
    private static final String EXTERNAL_FILE_NAME = PHONE_PACKAGE_DIR;
    /**
     * 程序内部的文件的内部存储路径
     */
    private static final String PHONE_FILE_ROOT = "game_data";
    private static final String INSIDE_PAPER = "paper";
    private static final String INSIDE_HEAD = "head";
    private static final String INSIDE_SIGN = "sign";
    private static final String INSIDE_NET_DATA_SOURCE = "source";
    private static final String INSIDE_PLAY_IMAGE = "play_image";
    private static final String INSIDE_GLIDE_CACHE = "glide_cache";
    private static final String INSIDE_SHARE_IMAGE = "share_image";
    private static final String INSIDE_SHARE_VIDEO = "share_video";
    private static final String INSIDE_LOCATION_PLAY_SOURCE = "play_source";
    private static final String INSIDE_LOCATION_PLAY_BLOCK_SOURCE = "block_source";

    /**
     * Each getter rebuilds its path on every call by joining filesDir, game_data and the folder
     * name with the platform separator, e.g. <filesDir>/game_data/share_image; nothing is cached.
     */
    public static String getInsideShareImagePath() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_SHARE_IMAGE;
    }

    public static String getInsideShareVideoPath() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_SHARE_VIDEO;
    }

    private static String getPlayPaperPath() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_PAPER;
    }

    private static String getInsideHead() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_HEAD;
    }

    private static String getInsideSign() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_SIGN;
    }

    private static String getPlaySourcePath() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_NET_DATA_SOURCE;
    }

    public static String getPlayPreImagePath() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_PLAY_IMAGE;
    }

    /**
     * Delegates the lookup to FilePathUtils and turns a null result into an empty string, so
     * callers never receive null.
     */
    public static String getExternalPath(String type) {
        String path = FilePathUtils.getExternalStorageDirectory(type);
        return path == null ? "" : path;
    }

    /**
     * Appends fileName without checking it; for example "p1.dat" gives
     * <filesDir>/game_data/paper/p1.dat.
     */
    public static String getPlayPaperPath(String fileName) {
        return getPlayPaperPath() + File.separator + fileName;
    }

    public static String getPhoneHeadPath(String fileName) {
        return getInsideHead() + File.separator + fileName;
    }

    public static String getPhoneSignPath(String fileName) {
        return getInsideSign() + File.separator + fileName;
    }

    public static String getPlaySourcePath(String fileName) {
        return getPlaySourcePath() + File.separator + fileName;
    }

    public static String getGlideCachePath() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_GLIDE_CACHE;
    }

    static {
        // Runs once per class load and passes each external and internal folder path to
        // FileUtils.createDirectory; an empty external path from getExternalPath is passed on
        // unchanged.
        FileUtils.createDirectory(getExternalPath(Environment.DIRECTORY_PICTURES));
        FileUtils.createDirectory(getExternalPath(Environment.DIRECTORY_MOVIES));
        FileUtils.createDirectory(getInsideShareImagePath());
        FileUtils.createDirectory(getInsideShareVideoPath());
        FileUtils.createDirectory(getPlayPaperPath());
        FileUtils.createDirectory(getPlaySourcePath());
        FileUtils.createDirectory(getPlayPreImagePath());
        FileUtils.createDirectory(getInsideSign());
        FileUtils.createDirectory(getInsideHead());
        FileUtils.createDirectory(getGlideCachePath());
        FileUtils.createDirectory(getInsideLocationPlaySource());
        FileUtils.createDirectory(getBlockSourcePath());
    }

    private static String getAppName(Context context) {
        // labelRes is the resource id of the application label, and getString turns it into the
        // label text.
        int labelRes = context.getApplicationInfo().labelRes;
        return context.getResources().getString(labelRes);

    }

    public static String getInsideLocationPlaySource() {
        // Unlike the other internal folders, this one sits directly under filesDir without the
        // game_data level, e.g. <filesDir>/play_source.
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + INSIDE_LOCATION_PLAY_SOURCE;
    }

    public static String getBlockSourcePath() {
        return APP_CONTEXT.getFilesDir().getPath() + File.separator + PHONE_FILE_ROOT + File.separator + INSIDE_LOCATION_PLAY_BLOCK_SOURCE;
    }
}
