/*
 * Runnable that selects the given row indices in the owner's tree, so the selection can be queued
 * as a task.
 */
package unnamed;

final class SelectRowsTask2 implements Runnable {
	private int[] rows;
	private DataSourceRootNode owner;

	SelectRowsTask2(DataSourceRootNode owner, int[] rows) {
		this.owner = owner;
		this.rows = rows;
	}

	@Override
	public final void run() {
		owner.tree.setSelectionRows(rows);
	}
}
