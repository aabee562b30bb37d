/*
 * Small helpers for the word filter: null-or-empty checks, a lazy line iterator over a
 * BufferedReader, quiet closing, and map creation. As called here, map creation always yields an
 * androidx ArrayMap.
 */
package me.solvino.dirtywords.lib;

import androidx.collection.ArrayMap;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

abstract class DirtyWordsUtils {

    static boolean isNullOrEmpty(String str){
        return str == null || str.length() == 0;
    }

    static void requireNonNull(Object o, String msg) {
        if (o == null) throw new NullPointerException(msg);
    }

    static Iterator<String> lines(final BufferedReader br) {
        return new Iterator<String>() {

            String pendingLine = null;

            @Override
            public String next() {
                // next also works without a prior hasNext: when no line is pending it reads ahead
                // itself, and it throws NoSuchElementException at end of input.
                if (pendingLine == null && !hasNext()) {
                    throw new NoSuchElementException();
                }
                String currentLine = pendingLine;
                pendingLine = null;
                return currentLine;
            }

            @Override
            public boolean hasNext() {
                // Holding the read-ahead line keeps repeated hasNext calls from consuming a line
                // each time.
                if (pendingLine != null) { // pended line.
                    return true;
                }
                try {
                    pendingLine = br.readLine();
                    return pendingLine != null;
                } catch (IOException ioEx) {
                    // IOException is rethrown unchecked because Iterator methods cannot declare
                    // it.
                    throw new RuntimeException(ioEx);
                }
            }
        };
    }

    static Map newMap(){
        return createMap(false, 16);
    }

    static void closeQuietly(Closeable... closeables) {
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
        try {
            // A null element throws inside the try and is swallowed like any other close failure,
            // so the remaining closeables are still closed.
            closeable.close();
        } catch (Exception exp) {
            // Close failures are ignored.
        }
        }
    }

    static Map newMapWithCapacity(int initialCapacity) {
        return createMap(false, initialCapacity);
    }

    @SuppressWarnings("unchecked")
    private static Map createMap(final boolean isBuilt, final int initialCapacity) {
        return !isBuilt ? new ArrayMap(initialCapacity) : new HashMap(initialCapacity);
    }
}
