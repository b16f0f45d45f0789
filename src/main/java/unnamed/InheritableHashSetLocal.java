/*
 * Inheritable thread-local set: each thread starts with a new empty HashSet, and a child thread
 * receives its parent's set reference.
 */
package unnamed;

import java.util.HashSet;

final class InheritableHashSetLocal extends InheritableThreadLocal {
	@Override
	final protected Object initialValue() {
		return new HashSet();
	}
}
