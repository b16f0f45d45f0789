/*
 * Holds two untyped public values, both null until assigned.
 */
package unnamed;

public final class ObjectPair22 {
public Object first = null;
public Object second = null;
	
	ObjectPair22() {
		super();
		first = null;
		second = null;
	}
}
