/*
 * Runnable that, when run, selects the given row indices in the loader's tree, using the array as
 * it was passed.
 */
package unnamed;

final class SelectRowsRunnable2 implements Runnable {
	private int[] rows = null;

	private DataRelationTreeLoader owner = null;

	SelectRowsRunnable2(DataRelationTreeLoader owner, int[] rows) {
		this.owner = owner;
		this.rows = rows;
	}

	public final void run() {
		this.owner.tree.setSelectionRows(this.rows);
	}
}
