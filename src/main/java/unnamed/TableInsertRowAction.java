/*
 * Adds a row through the owning dialog's grid by calling insertRow(-1, true), then redraws the
 * grid so the change is shown.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 编辑表格的新增行功能
 * 
 */
final class TableInsertRowAction implements ActionListener
{
    // 所属对话框
    private DropDownItemDialog tableEditor = null;

    TableInsertRowAction(DropDownItemDialog tableEditor)
    {
        this.tableEditor = tableEditor;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.tableEditor.grid.insertRow(-1, true);
        this.tableEditor.grid.redraw();        
    }
}
