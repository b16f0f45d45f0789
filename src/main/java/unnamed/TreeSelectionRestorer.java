/*
 * Runnable that re-applies a saved set of selected row indexes to the owning root node's tree when
 * it runs; the indexes refer to the tree's rows at run time, not at the moment they were saved.
 */
package unnamed;

final class TreeSelectionRestorer implements Runnable {
    private int[] saveSelectedRows;
    private WorkflowRootNode owner;

    TreeSelectionRestorer(WorkflowRootNode parent, int[] selRows) {
        this.owner = parent;
        this.saveSelectedRows = selRows;
    }

    @Override
    public final void run() {
        //还原选中的行
        this.owner.tree.setSelectionRows(this.saveSelectedRows);
    }
}
