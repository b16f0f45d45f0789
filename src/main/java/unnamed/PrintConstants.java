/*
 * Package-private class with a static initializer and a constructor holding local values.
 */
package unnamed;

final class PrintConstants {

    static {
        int[] flags = {1, 1, 2};
        int[] codes = {24, 20, 18, 17, 12, 6, 3, 10, 9, 5};
    }

    PrintConstants() {
        new StringBuilder();
    }
}
