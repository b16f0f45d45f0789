/*
 * When run, selects the stored index in the owner's index field list, so an entry is reselected
 * after moving up.
 */
package unnamed;

/**
 * 条目上移之后再次选中
 */
final class SelectIndexAfterUpTask implements Runnable {
	private int index;
	private IndexEditDialog owner;
	
	SelectIndexAfterUpTask(IndexEditDialog owner, int i) {
		this.owner = owner;
		index = i;
	}

	public void run() {
		owner.indexFieldList.setSelectedIndex(index);
	}
	
}
