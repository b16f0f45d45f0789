/*
 * Removes the grid row selected in the owning dialog and redraws the grid, but ignores row 0 and
 * any index below it, such as a negative value returned when no row is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 编辑表格的删除行功能
 * 
 */
final class TableRemoveRowAction implements ActionListener
{
    // 所属对话框
    private DropDownItemDialog tableEditor = null;

    TableRemoveRowAction(DropDownItemDialog tableEditor)
    {
        this.tableEditor = tableEditor;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // 第0行不能删除
        int row = this.tableEditor.grid.getSelectedRow();
        if (row > 0)
        {
            this.tableEditor.grid.removeRow(row);
            this.tableEditor.grid.redraw();
        }
    }
}
