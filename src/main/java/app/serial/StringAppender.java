/*
 * Appends a segment and a separator to the caller's builder, changing it, and returns the
 * builder's whole content.
 */
package app.serial;

public abstract class StringAppender {

    public static String appendWithSeparator(StringBuilder builder, String segment, char separator) {
        return builder.append(segment).append(separator).toString();
    }
}
