/*
 * Pairs a control with an index that defaults to -1.
 */
package unnamed;

public final class EntityHit {

	public FormControl control = null;
	public int index = -1;

	public EntityHit(FormControl control, int index) {
		this.control = control;
		this.index = index;
	}
}
