/*
 * Builds DirtyWords instances from an app asset, a file path or an in-memory set. Stream sources
 * are read as UTF-8, one word per line, into a set that is handed to DirtyWordsMatcher. The
 * asset-backed default is held only weakly, so repeated calls reuse it only while something else
 * still holds it.
 */
package me.solvino.dirtywords.lib;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class DirtyWordsFactory {

    private static final String DIRTY_WORDS_DATA = "dws.data";

    private static WeakReference<DirtyWords> sDirtyWords;

    @NonNull
    public static DirtyWords createDefault(@NonNull Context context) {
        DirtyWordsUtils.requireNonNull(context, "Context must be non-null");
        // A reference the garbage collector has cleared falls through and reloads the asset.
        if (sDirtyWords != null) {
            DirtyWords dws = sDirtyWords.get();
            if (dws != null) {
                return dws;
            }
        }
        DirtyWords dirtyWords;
        try {
            dirtyWords = createFormStream(context.getAssets().open(DIRTY_WORDS_DATA));
            sDirtyWords = new WeakReference<>(dirtyWords);
        } catch (RuntimeException | IOException e) {
            // Both IOException and the RuntimeException with which the line iterator wraps read
            // errors surface as one unchecked error.
            throw new RuntimeException("Dirty Words read error." , e);
        }
        return dirtyWords;
    }

    @NonNull
    private static DirtyWords createFormStream(InputStream is) throws UnsupportedEncodingException {
        // Starts as the raw stream so the stream is still closed if building the UTF-8 reader
        // throws; once replaced, closing the reader also closes the stream.
        Closeable closeable = is;
        try {
            closeable = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            Iterator<String> iterator = DirtyWordsUtils.lines((BufferedReader) closeable);
            Set<String> words = new HashSet<>();
            while (iterator.hasNext()) {
                // Duplicate lines collapse in the set; an empty line becomes an empty word, which
                // adds no trie nodes.
                words.add(iterator.next());
            }
            return new DirtyWordsMatcher(words);
        } finally {
            DirtyWordsUtils.closeQuietly(closeable);
        }
    }

    public static DirtyWords createFromFile(@NonNull final String filePath) throws IOException {
        return createFormStream(new FileInputStream(filePath));
    }

    public static DirtyWords createFromSet(@NonNull final Set<String> dirtyWords) {
        DirtyWordsUtils.requireNonNull(dirtyWords, "Dirty Words must be non-null");
        return new DirtyWordsMatcher(dirtyWords);
    }
}
