/*
 * Presents a tree of TreeNode6 nodes as a flat Swing table. Rows are the nodes reached by a
 * depth-first walk that descends only into enabled nodes. They are cached in visibleRows and
 * rebuilt lazily after setRoot, reset, close or refresh clear the cache. The model registers as
 * the root's listener: handle fires an update for one changed row, and the other callbacks fire a
 * full data change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.AbstractTableModel;

public class TreeTableModel extends AbstractTableModel implements ImportCallback {
    /**
     * The one column whose class is reported as TreeNodeCellRenderer, so the table can pick a
     * specific renderer for it.
     */
    final int classColumn;

    private String[] columnNames;
    private TreeNode6 root = null;
    /**
     * When true, the root itself is a row; when false, only its descendants are.
     */
    protected final boolean flatView;
    /**
     * Null means stale, so every reader calls refreshRows before using it.
     */
    private ArrayList visibleRows = null;

    TreeTableModel(boolean flatView, int classColumn, String[] columnNames) {
        this.flatView = flatView;
        this.classColumn = classColumn;
        this.columnNames = columnNames;
    }

    public final void setRoot(TreeNode6 root) {
        this.root = root;
        this.visibleRows = null;
        root.setListener(this);
        fireTableDataChanged();
    }

    // Rebuilds the row cache lazily after it was invalidated.
    private void refreshRows() {
        if (this.visibleRows != null) {
            return;
        }
        this.visibleRows = new ArrayList();
        if (this.root != null) {
            collectRows(this.root, this.flatView);
        }
    }

    /**
     * A disabled node is listed, but its subtree is skipped. For example, with flatView false, an
     * enabled child A holding A1 and A2 and a disabled child B holding B1 give the rows A, A1, A2,
     * B.
     */
    private void collectRows(TreeNode6 node, boolean include) {
        if (include) {
            this.visibleRows.add(node);
        }
        if (node.enabled && node.children != null) {
            Iterator iterator = node.children.iterator();
            while (iterator.hasNext()) {
                TreeNode6 child;
                collectRows(child = (TreeNode6) iterator.next(), true);
            }
        }
    }

    @Override
    public int getRowCount() {
        refreshRows();
        return this.visibleRows.size();
    }

    @Override
    public int getColumnCount() {
        return this.columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == this.classColumn) {
            return TreeNodeCellRenderer.class;
        }
        return Object.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int column) {
        refreshRows();
        TreeNode6 node;
        node = (TreeNode6) this.visibleRows.get(row);
        return node.getItem(column);
    }

    protected final TreeNode6 nodeAt(int row) {
        refreshRows();
        return (TreeNode6) this.visibleRows.get(row);
    }

    @Override
    public final void handle(TreeNode6 node) {
        refreshRows();
        int index;
        // A node that is not currently a row, such as one under a disabled parent, fires nothing.
        if ((index = this.visibleRows.indexOf(node)) >= 0) {
            fireTableRowsUpdated(index, index);
        }
    }

    @Override
    public final void reset() {
        this.visibleRows = null;
        fireTableDataChanged();
    }

    @Override
    public final void close() {
        this.visibleRows = null;
        fireTableDataChanged();
    }

    @Override
    public final void refresh() {
        this.visibleRows = null;
        fireTableDataChanged();
    }
}
