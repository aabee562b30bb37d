/*
 * Creates a StringJoiner from a delimiter, prefix and suffix.
 */
package text.joiner;

import java.util.StringJoiner;

public abstract class JoinerFactory {

  public static StringJoiner createJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
    // StringJoiner throws NullPointerException when any argument is null.
    return new StringJoiner(delimiter, prefix, suffix);
  }
}
