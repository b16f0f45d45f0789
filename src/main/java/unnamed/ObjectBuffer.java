/*
 * Serializable holder that pairs an element count with a fixed-capacity object array.
 */
package unnamed;

import java.io.Serializable;

final class ObjectBuffer implements Serializable {
	int count;
	Object[] elements;

	ObjectBuffer(int reserved, int count, int capacity) {
		// count is stored as given and not checked against capacity.
		this.count = count;
		this.elements = new Object[capacity];
	}
}
