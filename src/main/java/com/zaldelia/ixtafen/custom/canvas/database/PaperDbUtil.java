/*
 * Wraps Paper key-value storage so callers never see its exceptions: key selects the Paper book
 * and name the entry inside it. Reads and writes are retried once after a failure, contains and
 * delete are not, and failures turn into false or null results.
 */
package com.zaldelia.ixtafen.custom.canvas.database;

import androidx.annotation.Nullable;

import io.paperdb.Paper;

public class PaperDbUtil {

    /**
     * Returns false both when the entry is absent and when Paper throws, so callers cannot tell
     * the two apart.
     */
    public static boolean contains(String key, String name) {
        try {
            return Paper.book(key).contains(name);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Errors are swallowed; the caller gets no sign whether the entry was removed.
     */
    public static void delete(String key, String name) {
        try {
            Paper.book(key).delete(name);
        } catch (Exception e) {
        }
    }

    @Nullable
    public static <T> T read(String key, String name) {
        // Delegates with a null default, so a missing entry returns null.
        return read(key, name, null);
    }

    /**
     * Tries the write twice; returns false only when both attempts throw.
     */
    public static <T> boolean write(String key, String name, T value) {
        try {
            Paper.book(key).write(name, value);
            return true;
        } catch (Exception e) {
            try {
                Paper.book(key).write(name, value);
                return true;
            } catch (Exception e1) {
            }
            return false;
        }
    }

    @Nullable
    public static <T> T read(String key, String name, T defaultValue) {
        try {
            // Paper returns defaultValue for an absent entry; if both attempts throw, null is
            // returned rather than defaultValue.
            return Paper.book(key).read(name, defaultValue);
        } catch (Exception e) {
            try {
                return Paper.book(key).read(name, defaultValue);
            } catch (Exception ex) {
            }
            return null;
        }
    }

}
