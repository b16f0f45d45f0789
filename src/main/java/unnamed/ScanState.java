/*
 * Mutable cursor state for a scan over print page sections, kept in public fields that callers
 * read and write directly. reset prepares the state for a new node, while hasMore and isPending
 * report whether work remains.
 */
package unnamed;

final class ScanState {
	public CacheablePrintTable root = null;
	public int index = 0;
	public PrintPageSection current = null;
	public PrintPageSection node = null;
	public int childIndex = 0;
	public PrintPageSection nextNode = null;
	public PrintPageSection prevNode = null;
	public int level = 0;
	public PrintPageSection lastNode = null;
	public int mark = 0;
	public int lastIndex = -1;
	public PrintPageSection tail = null;
	public PrintPageSection target = null;
	public int counter = 0;
	public int limit;
	public int position;
	public boolean noChildren = false;
	public boolean complete = false;
	public boolean validated = false;
	public java.util.ArrayList elements = new java.util.ArrayList();
	public java.util.ArrayList pending = new java.util.ArrayList();
	public java.util.ArrayList errors = new java.util.ArrayList();
	public java.util.ArrayList warnings = new java.util.ArrayList();
	public java.util.ArrayList results = new java.util.ArrayList();
	public java.util.ArrayList buffer = new java.util.ArrayList();

	/**
	 * True while detail lines are left: position is below limit (the line count).
	 */
	public final boolean hasMore() {
		return this.position < this.limit;
	}

	/**
	 * Work remains unless all of these hold: the node has no children, the state is validated, it
	 * is complete and no lines are left. Any one of them failing keeps the state pending.
	 */
	public final boolean isPending() {
		return !this.noChildren || !this.validated || !this.complete
				|| this.hasMore();
	}

	public final void reset() {
		// node must be set before reset is called. A node with zero rows sets noChildren, which
		// isPending needs before it can report the scan finished.
		this.noChildren = this.node.rows.size() == 0;
		this.childIndex = 0;
		this.pending.clear();
		this.elements.clear();
	}
}
