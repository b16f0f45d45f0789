/*
 * Mutable holder for two untyped values, both null until assigned.
 */
package unnamed;

public final class Pair5 {
    public Object first = null, second = null;

    Pair5() {
        // default constructor
    }
}
