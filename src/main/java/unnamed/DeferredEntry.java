package unnamed;

public final class DeferredEntry {
	public Object item;
	public GraphModel graphModel;
	public int state;
	public Object data;

	/**
	 * The state and data arguments are ignored: every new entry starts with state 1 and null data.
	 */
	public DeferredEntry(Object paramObject, GraphModel paramGraphModel, int paramInt, Object paramObject2) {
		this.item = null;
		this.graphModel = null;
		this.state = -1;
		this.data = null;
		this.item = paramObject;
		this.graphModel = paramGraphModel;
		this.state = 1;
		this.data = null;
	}
}
