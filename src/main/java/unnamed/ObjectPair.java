/*
 * A mutable holder for two untyped values, both null until assigned, and constructible only within
 * its package.
 */
package unnamed;

public final class ObjectPair {

	public Object first = null;

	public Object second = null;

	ObjectPair() {
	}

}
