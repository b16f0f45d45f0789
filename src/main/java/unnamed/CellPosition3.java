package unnamed;

/**
 * One task-processing setting of the workflow settings panel: selectedRow holds the workflow ID,
 * selectedCol the node ID and flags the process type.
 */
public final class CellPosition3 {
    public int selectedRow = -1;
    public int selectedCol = -1;
    public int flags = 0;

    public CellPosition3(int selectedRow, int selectedCol, int flags) {
        this.selectedRow = selectedRow;
        this.selectedCol = selectedCol;
        this.flags = flags;
    }
}
