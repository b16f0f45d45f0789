/*
 * Implements an Enumeration with no elements: hasMoreElements always returns false, and
 * nextElement returns null instead of throwing.
 */
package unnamed;

import java.util.Enumeration;

public final class EmptyEnumeration implements Enumeration {

    public final boolean hasMoreElements() {
        return false;
    }

    public final Object nextElement() {
        return null;
    }
}
