/*
 * Adds an offset to a string's hash and multiplies the sum, with int overflow wrapping.
 */
package app.serial;

public abstract class HashUtil {

    public static int mixHash(String input, int offset, int multiplier) {
        return (input.hashCode() + offset) * multiplier;
    }
}
