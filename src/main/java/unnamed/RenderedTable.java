/*
 * JTable over a TreeTableModel that records the model's classColumn. It renders
 * TreeNodeCellRenderer-class cells with that renderer and handles clicks through
 * ColumnClickListener.
 */
package unnamed;

import javax.swing.JTable;

public final class RenderedTable extends JTable {
  final int sourceIndex;
  
  public RenderedTable(TreeTableModel model) {
    super(model);

    this.sourceIndex = model.classColumn;
    setDefaultRenderer(TreeNodeCellRenderer.class, new TreeNodeCellRenderer());
    addMouseListener(new ColumnClickListener(this));
    setTableHeader(createDefaultTableHeader());
    // Rows are at least 20px, taller if the renderer's icon height requires it.
    setRowHeight(Math.max(TreeNodeCellRenderer.iconHeight, 20));
  }
}
