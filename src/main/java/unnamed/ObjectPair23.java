/*
 * Mutable pair of untyped values; both start null.
 */
package unnamed;

public final class ObjectPair23 {
    public Object first = null;
    public Object second = null;

    ObjectPair23() {
    }
}
