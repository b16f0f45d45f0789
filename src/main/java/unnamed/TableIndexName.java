/*
 * Diagram box that adds an integer index, starting at 0, and a second name.
 */
package unnamed;

public final class TableIndexName extends DiagramBox {
	public int index = 0;
	public String name2;

}
