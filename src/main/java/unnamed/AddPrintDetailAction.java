package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Toolbar handler that merges the selected print cells. It first asks CellMergeEditor whether the
 * current selection can merge and, if so, runs a MergeCellsCommand through the manager's command
 * invoker.
 */
public final class AddPrintDetailAction implements ActionListener {
  private JToolBarTableManage tableManager;
  public AddPrintDetailAction(JToolBarTableManage tableManager) {
    this.tableManager = tableManager;
  }
  @Override
  public final void actionPerformed(final ActionEvent e) {
    if (tableManager.table != null) { 
      CellMergeEditor mergeEditor = new CellMergeEditor(tableManager.table);
	  // The check runs before the command is built, so a selection that cannot merge never reaches
	  // the invoker and no repaint happens.
	  if (mergeEditor.canMerge()) {
        MergeCellsCommand cmd = new MergeCellsCommand(tableManager.table);
        tableManager.cmdInvoker.execute(cmd);
        tableManager.designPane.repaint();        
	  }
    }
  }
}
