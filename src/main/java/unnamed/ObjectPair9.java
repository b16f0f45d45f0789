/*
 * A mutable holder for two untyped values, both null until assigned.
 */
package unnamed;

public final class ObjectPair9 {
    public Object first = null;
    public Object second = null;

    ObjectPair9() {
    }
}
