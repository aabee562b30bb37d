/*
 * Answers the DirtyWords operations with a character trie built once from the word set. Each node
 * stores bit flags: 1 for a word's first character, 2 where a word ends and 4 for an inner
 * character. Matching walks the trie from each text position and treats flag 2 as a hit. The match
 * type decides whether the walk stops at the first word end (shortest) or runs on to the last one
 * (longest); contains and replace both go through matchAt.
 */
package me.solvino.dirtywords.lib;

import java.util.Map;
import java.util.Set;

final class DirtyWordsMatcher implements DirtyWords {

    private final DfaNode root;

    DirtyWordsMatcher(Set<String> dirtyWords) {
        // The set is only iterated here, not kept, so later changes to it do not affect the
        // matcher.
        Map<Character, DfaNode> map = DirtyWordsUtils .newMapWithCapacity((int) (dirtyWords.size() * 0.75));
        this.root = new DfaNode(1, map);
        for (String dws : dirtyWords) {
            final int dwsLen = dws.length();
            DfaNode lastNode = root;
            for (int i = 0; i < dwsLen; i++) {
                char c = dws.charAt(i);
                DfaNode nd = lastNode.getNext().get(c);
                // exists node
                if (nd != null) {
                    // A shared prefix ORs in the new role, so with "ab" and "abc" the 'b' node
                    // becomes 2|4 = 6 whichever word comes first.
                    nd.flags |= classifyTransition(root, lastNode, i, dwsLen);
                }
                else {
                    nd = new DfaNode(classifyTransition(root, lastNode, i, dwsLen), null);
                    lastNode.getNext().put(c, nd);
                }
                lastNode = nd;
            }
        }
    }

    /** If the DirtyWords Matcher contains query, return length. */
    private int shortestMatchLength(String query, int i) {
        boolean containsMatch = false;
        DfaNode nd = root;
        int len = 0;
        while (i < query.length()) {
            char c = query.charAt(i);
            // Leaf nodes keep a null map, so the walk reads next directly rather than calling
            // getNext, which would allocate an empty map.
            nd = nd.next == null ? null : nd.next.get(c);
            if (nd == null) break;
            len++;
            if ((nd.flags & 2) == 2) {
                containsMatch = true;
                break;
            }
            i++;
        }
        // With the words "ab" and "abc", walking "abcd" from 0 gives 2; a walk that leaves the
        // trie or the text before any end flag gives 0.
        return containsMatch ? len : 0;
    }

    /**
     * Keeps walking past end flags and returns the length up to the last word end seen on the
     * way, else 0; "ab", "abc" on "abcd" yields 3.
     */
    private int longestMatchLength(String query, int i) {
        int matchLen = 0;
        DfaNode nd = root;
        int len = 0;
        for (; i < query.length(); i++) {
            char c = query.charAt(i);
            nd = nd.next == null ? null : nd.next.get(c);
            if (nd == null) break;
            len++;
            if ((nd.flags & 2) == 2) {
                matchLen = len;
            }
        }
        return matchLen;
    }

    /**
     * Returns the length of the listed word matched from index i, or 0 for no hit; any other match
     * type is rejected.
     */
    public int matchAt(String query, @MatchType int matchType, int i) {
        switch (matchType) {
            case MIN_MATCH:
                return shortestMatchLength(query, i);
            case MAX_MATCH:
                return longestMatchLength(query, i);
            default:
                throw new IllegalArgumentException("match type error");
        }
    }

    private static int classifyTransition(DfaNode root, DfaNode lastNode, int nodeIndex, int tokenLength) {
        // lastNode is the root only for a word's first character, which therefore always gets 1,
        // plus 2 when the word is one character long.
        if (root == lastNode) {
            // A one-character word both starts and ends at its first node, hence 1|2 = 3.
            return tokenLength == 1 ? 3 : 1;
        }
        if (nodeIndex == tokenLength - 1) {
            return 2;
        }
        return 4;
    }

    @Override
    public boolean contains(String text, @MatchType int matchType) {
        if(DirtyWordsUtils.isNullOrEmpty(text)){
            return false;
        }
        return contains(text, matchType, 0, text.length());
    }

    @Override
    public boolean contains(String text, @MatchType int matchType, int start, int end) {
        // end is clamped to the text length, and scanning stops at the first position where a word
        // begins.
        final int len = Math.min(end, text.length());
        for (int i = start; i < len; i++) {
            // has dirty word
            if(matchAt(text, matchType, i) > 0){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contains(String text, @MatchType int matchType, boolean ignoreSpace) {
        if(DirtyWordsUtils.isNullOrEmpty(text)){
            return false;
        }
        if(!ignoreSpace){
            return contains(text, matchType, 0, text.length());
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Spaces, '*', '-' and the full-width space are dropped first, so "a-b" matches the
            // word "ab"; only a boolean comes back, so the shifted positions do not matter.
            if(c == ' ' || c == '*' || c == '-' || c == '　'){
                continue;
            }
            sb.append(c);
        }
        String str = sb.toString();
        return contains(str, matchType, 0, str.length());
    }

    @Override
    public String replace(String text, @MatchType int matchType) {
        if(DirtyWordsUtils.isNullOrEmpty(text)){
            // Empty input yields null, not an empty string.
            return null;
        }
        return replace(text, matchType, '*', 0, text.length());
    }

    @Override
    public String replace(String text, @MatchType int matchType, char replaceChar, int start, int end) {
        if(DirtyWordsUtils.isNullOrEmpty(text)){
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        final int length = Math.min(end, text.length());
        for (int i = start; i < length;) {
            int matchLen = matchAt(text, matchType, i);
            // A whole match becomes a single replaceChar rather than one per character: with the
            // words "ab" and "abc", "xabcd" becomes "x*d" for the longest type and "x*cd" for the
            // shortest.
            sb.append(matchLen == 0 ? text.charAt(i) : replaceChar);
            // Equals max(matchLen, 1): it skips the matched word, or advances one character when
            // there is no match.
            i += (matchLen == 0 ? 0 : matchLen - 1) + 1;
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "{\"DFA\": "+ root +"}";
    }

    /**
     * Trie node; the root starts with a presized map, while other nodes keep a null map until
     * getNext fills it.
     */
    static final class DfaNode {

        int flags;

        Map<Character, DfaNode> next;

        Map<Character, DfaNode> getNext(){
            if(next == null){
                next = DirtyWordsUtils.newMap();
            }
            return next;
        }

        DfaNode(int flags, Map<Character, DfaNode> next) {
            this.flags = flags;
            this.next = next;
        }

        private static void appendJson(DfaNode node, StringBuilder sb, char key){
            sb.append("{ \"key\": \"").append(key).append("\", ");
            sb.append(" \"state\": [");
            if((node.flags & 1) > 0){
                sb.append("\"head\", ");
            }
            if((node.flags & 4) > 0){
                sb.append("\"body\", ");
            }
            if((node.flags & 2) > 0){
                sb.append("\"end\", ");
            }
            // Every node has a nonzero flag, so at least one entry with a trailing ", " was
            // appended; this removes that separator.
            sb.delete(sb.length() - 2, sb.length());
            // A node without successors closes with just its state list and no next key.
            if(node.next != null) {
                sb.append("], \"next\": [");
                Map<Character, DfaNode> next = node.next;
                if(next != null) {
                    for (Map.Entry<Character, DfaNode> entry : next.entrySet()) {
                        appendJson(entry.getValue(), sb, entry.getKey());
                        sb.append(',');
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
            }
            sb.append("]}");
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("{ \"state\": [");
            if((flags & 1) > 0){
                sb.append("\"head\", ");
            }
            if((flags & 4) > 0){
                sb.append("\"body\", ");
            }
            if((flags & 2) > 0){
                sb.append("\"end\", ");
            }
            sb.delete(sb.length() - 2, sb.length());
            sb.append("], \"next\": [");
            Map<Character, DfaNode> next = this.next;
            if(next != null) {
                for (Map.Entry<Character, DfaNode> entry : next.entrySet()) {
                    appendJson(entry.getValue(), sb, entry.getKey());
                    sb.append(',');
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.append("]}").toString();
        }
    }
}
