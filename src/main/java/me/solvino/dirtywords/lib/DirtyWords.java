/*
 * Declares the word filter's operations: detecting and masking listed words in text, optionally
 * within a start–end range or with separator characters ignored. Each call names a match type that
 * chooses between the shortest and the longest hit.
 */
package me.solvino.dirtywords.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface DirtyWords {

    /**
     * Match type that stops at the first listed word ending along the walk, which is the shortest
     * hit.
     */
    int MIN_MATCH = 0;
    
    int MAX_MATCH = 1;

    boolean contains(@Nullable String text, @MatchType int matchType);

    /**
     * 搜索【开始(start)， 结束(end)】范围的脏词
     * @return 包含返回true，反之false
     */
    boolean contains(@NonNull String text, @MatchType int matchType, int start, int end);

    boolean contains(@Nullable String text, @MatchType int matchType, boolean ignoreSpace);

    String replace(@Nullable String text, @MatchType int matchType);

    String replace(@Nullable String text, @MatchType int matchType, char replaceChar, int start, int end);

    /**
     * 匹配类型
     */
    @Target(value = {ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.SOURCE)
    @interface MatchType { }
}
