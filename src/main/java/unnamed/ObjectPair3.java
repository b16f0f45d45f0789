/*
 * Mutable holder of two untyped values, both null until assigned.
 */
package unnamed;

public final class ObjectPair3 {
	public Object first = null;	
	public Object second = null;

	ObjectPair3() {
	}
}
