/*
 * A rounded box node whose subclasses report a size; each instance's kind is 35.
 */
package unnamed;

public abstract class SizedItem extends RoundedBoxNode {

	public abstract int getSize();

	public SizedItem() {
		this.kind = 35;
	}
}
