/*
 * Toolbar handler that opens the cell settings dialog with the designer's binding info, but
 * returns at once unless exactly one print cell is selected.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarGeneral;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 用于绑定单元格数据源时，调用的按钮
 * 
 */
public final class PrintBindingAction implements ActionListener
{
    private JToolBarGeneral toolBar;

    public PrintBindingAction(JToolBarGeneral toolBar)
    {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        // Zero selected cells and several selected cells both skip the dialog.
        if (this.toolBar.table.getSelectedPrintCell().selectedCells.size() != 1)
            return;
        // 只有一个格子选中时才会起效
        CellSettingsDialog
                .create(this.toolBar.designer, this.toolBar.designer.getBindingInfo());
    }
}
