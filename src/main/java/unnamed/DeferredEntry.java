/*
 * Mutable holder that pairs an item with its graph model, plus a state number and a data slot, all
 * as public fields.
 */
package unnamed;

public final class DeferredEntry {
	public Object item;
	public GraphModel graphModel;
	public int state;
	public Object data;

	/**
	 * Whatever is passed for state and data, state always ends as 1 and data as null.
	 */
	public DeferredEntry(Object item, GraphModel graphModel, int state, Object data) {
		this.item = null;
		this.graphModel = null;
		this.state = -1;
		this.data = null;
		this.item = item;
		this.graphModel = graphModel;
		this.state = 1;
		this.data = null;
	}
}
