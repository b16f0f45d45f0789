/*
 * Swing action for a grid key binding that runs one command through the host controller's command
 * manager. It removes the selected embedded object if there is one; otherwise it changes the cell
 * type when a cell span is selected.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class GridSelectAction extends AbstractAction {
   private GridKeyBinder host;

   GridSelectAction(GridKeyBinder host) {
      this.host = host;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      try {
         // An embedded selection takes precedence, and the early return keeps the cell type
         // command from also running on the same key press.
         if(this.host.grid.getGrid().getSelectedEmbeddable() != null) {
            EmbeddableRemoveCmd removeCmd = new EmbeddableRemoveCmd(this.host.grid.getGrid());
            this.host.controller.getCommandManager().doCommand(removeCmd, this.host.controller);
            return;
         }

         if(this.host.grid.getGrid().getSelectedCellSpan() != null) {
            CellTypeCommand cellTypeCmd = new CellTypeCommand(this.host.controller, this.host.grid.getGrid());
            this.host.controller.getCommandManager().doCommand(cellTypeCmd, this.host.controller);
         }
      } catch (Throwable e) {
         // A failure is only printed, so the exception never reaches Swing's event dispatch.
         e.printStackTrace();
         return;
      }
   }
}
