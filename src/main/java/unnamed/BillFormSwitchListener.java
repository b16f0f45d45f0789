/*
 * Turns a button press into an edit command for the selected row of the active tab in the owner's
 * design panel. Tabs 0 and 1 build an OptCommand2 from the editor's current table and run it on
 * the editor's command executor. Any later tab picks a grid from the handler's array and runs a
 * GridRowEditCmd through the handler's task runner.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BillFormSwitchListener implements ActionListener {
    private ButtonPanel owner;
    BillFormSwitchListener(ButtonPanel pane){
        this.owner = pane;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        OptDesignPanel editor = this.owner.editor;
        int currentTabIndex = editor.tabPane.getSelectedIndex();
        if (currentTabIndex < 2) {
            PropertyTab delegate;
            OptCommand2 cmd = new OptCommand2(editor.currentTable.getOpt(), editor.currentTable.getSelectRowIndex(), (delegate = editor.currentTable).index, false, editor);
            editor.commandExecutor.execute(cmd, editor);
        } else{
            BillExpressionGridHandler handler = editor.optManager;
            // the first two tabs are not grids
            int index = editor.tabPane.getSelectedIndex() - 2;
            // Tab 2 maps to grids[0], tab 3 to grids[1], and so on. A tab past the end of the
            // array throws ArrayIndexOutOfBoundsException.
            BillFormGrid2 grid = handler.grids[index];
            GridRowEditCmd editCmd = new GridRowEditCmd(grid, index, grid.getSelectedRow(), false, false, handler);
            handler.taskRunner.execute(editCmd, handler.cmdCallback);
        }
    }
}
