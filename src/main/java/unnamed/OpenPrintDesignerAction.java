/*
 * Context-menu handler that opens a CellSizeDialog for the print designer when at least one print
 * cell is selected, owned by the designer's parent window.
 */
package unnamed;

import com.vellelia.myerp.printvo.IPrintDesigner;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class OpenPrintDesignerAction implements ActionListener {
  private PrintTableContextMenu printPanel ;
  OpenPrintDesignerAction(unnamed.PrintTableContextMenu printPanel) {
	this.printPanel = printPanel;
  }
  @Override
  public final void actionPerformed(final ActionEvent e) {
    CellSelection cs =  printPanel.table.getSelectedPrintCell(); 
    int selectedCellSize = cs.selectedCells.size();
    // With nothing selected, no dialog is created.
    if (selectedCellSize != 0) {
      IPrintDesigner printDesigner = printPanel.designPane.getPrintDesigner();      
      // The parent window's type picks the CellSizeDialog constructor: a Frame uses the Frame
      // overload, and anything else is cast to JDialog. The dialog is not stored after
      // construction.
      if (printDesigner.getParentWnd() instanceof Frame) {
    	new CellSizeDialog((Frame)printDesigner.getParentWnd(), printDesigner);
      }else{
    	new CellSizeDialog((JDialog)printDesigner.getParentWnd(), printDesigner);
      }             
    }
  }
}
