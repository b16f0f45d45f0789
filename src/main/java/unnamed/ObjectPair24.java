/*
 * Mutable holder for two untyped objects, both null until set.
 */
package unnamed;

public final class ObjectPair24 {
    public Object first = null;
    public Object second = null;

    ObjectPair24() {
        super();
    }

}
