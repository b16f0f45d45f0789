/*
 * Serializable tree node holding a label, parent link, level, position and size; it prints as its
 * label.
 */
package unnamed;

import java.io.Serializable;

final public class NamedNode implements Serializable {
	public String label;
	public int position;
	public int size;
	public NamedNode parent;
	public int level;
	
	@Override
	public final String toString() {
		return label;
	}
}
