/*
 * Mutable holder pairing a text with an int count; it has no equality or hashing of its own.
 */
package unnamed;

/**
 * 简单的字符串-整数对
 */
final class StringIntPair {
    String text;
    int count;

    StringIntPair(String text, int count) {
        this.text = text;
        this.count = count;
    }
}
