/*
 * Checks DirtyWords built either from the app's word list or from a given set. The tests cover
 * contains and replace under MIN_MATCH and MAX_MATCH, calls limited to a start–end range, and a
 * longest match falling back to a shorter word.
 */
package me.solvino.dirtywords.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirtyWordsTest {

    @Test
    public void appWordListFindsAndMasksListedWords() {
        DirtyWords words = DirtyWordsFactory.createDefault(RuntimeEnvironment.getApplication());
        assertTrue(words.contains("you idiot!", DirtyWords.MIN_MATCH));
        // With the extra true argument, the letters still match across the dash, space and star
        // placed between them.
        assertTrue(words.contains("i-d i*o t", DirtyWords.MIN_MATCH, true));
        assertFalse(words.contains("a kind word", DirtyWords.MAX_MATCH));
        // The whole match is masked by a single star, not one star per letter: "you idiot!"
        // becomes "you *!".
        assertEquals("you *!", words.replace("you idiot!", DirtyWords.MIN_MATCH));
    }

    @Test
    public void aRangeCallSearchesFromItsStartToItsEnd() {
        DirtyWords words = DirtyWordsFactory.createFromSet(Collections.singleton("goblin"));
        // "goblin" sits at indices 14 to 19, so the range 14 to 20 covers it exactly and 0 to 14
        // ends just before it.
        assertTrue(words.contains("say hi to the goblin king", DirtyWords.MIN_MATCH, 14, 20));
        assertFalse(words.contains("say hi to the goblin king", DirtyWords.MIN_MATCH, 0, 14));
        // The result is only the range's text masked, "goblin" at 6 to 12 becoming "#", not the
        // whole string.
        assertEquals("#", words.replace("hello goblin", DirtyWords.MAX_MATCH, '#', 6, 12));
    }

    @Test
    public void aLongestMatchMasksOnlyUpToTheLastWholeWordAndOneLetterWordsCount() {
        DirtyWords words = DirtyWordsFactory.createFromSet(new HashSet<>(Arrays.asList("ab", "abcd")));
        // "abcd" fails at x, so the longest match falls back to "ab": "abcx" becomes "*cx".
        assertEquals("*cx", words.replace("abcx", DirtyWords.MAX_MATCH));
        DirtyWords letter = DirtyWordsFactory.createFromSet(Collections.singleton("x"));
        // A one-letter word matches even inside another word.
        assertTrue(letter.contains("box", DirtyWords.MIN_MATCH));
        assertEquals("bo*", letter.replace("box", DirtyWords.MAX_MATCH));
    }
}
