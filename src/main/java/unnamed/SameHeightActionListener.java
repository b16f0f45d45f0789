/*
 * Toolbar action that gives the selected items in the manager's current table the same height,
 * then repaints the design pane; with no table set it does nothing.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class SameHeightActionListener implements ActionListener
{

    private JToolBarTableManage toolBarManage;

    public SameHeightActionListener(JToolBarTableManage toolBarManage) {
        this.toolBarManage = toolBarManage;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The table is looked up at click time, so the action follows the manager's current table.
        Object object = toolBarManage.table;
        if (object != null) {
            toolBarManage.table.selectedMakeSameHeight();
            toolBarManage.designPane.repaint();
        }
    }

}
