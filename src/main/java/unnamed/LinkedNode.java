/*
 * Plain holder that links a NamedNode to a parent LinkedNode, together with row and column
 * indices.
 */
package unnamed;

public final class LinkedNode {

	public NamedNode item;

	public LinkedNode parent;


	public int rowIndex;

	public int colIndex;

}
