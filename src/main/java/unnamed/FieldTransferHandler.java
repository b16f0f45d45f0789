/*
 * Drag-and-drop handler that moves a field key from a table in ReservedColumnEditorDialog onto the
 * dialog's grid. On export it clears the grid selection and copies, as a string, the fieldKeys
 * entry at the source table's selected row. On import it accepts only drops on the grid's focus
 * component and writes the key into column 3 of the row under the drop point.
 */
package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

final class FieldTransferHandler extends TransferHandler {
   private ReservedColumnEditorDialog dialog;

   private FieldTransferHandler(ReservedColumnEditorDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   protected final Transferable createTransferable(JComponent component) {
      JTable table = (JTable)component;
      // Clears both the column and the row selection of the grid before the drag begins.
      this.dialog.grid.setSelectedColumn(-1, false);
      this.dialog.grid.setSelectedRow(-1, true);
      return new StringSelection(this.dialog.fieldKeys.get(table.getSelectedRow()));
   }

   @Override
   public final int getSourceActions(JComponent component) {
      // 1 is TransferHandler.COPY, so only copy drags are offered.
      return 1;
   }

   @Override
   public final boolean canImport(TransferSupport support) {
      if (support.getComponent() == this.dialog.grid.toFocusComponent()) {
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final boolean importData(TransferSupport support) {
      if (!support.isDrop()) {
         return false;
      } else {
         try {
            String transferData = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
            DropLocation dropLocation = support.getDropLocation();
            int rowAtPoint;
            // Drops on rows 0 and 1, or outside any row (-1), write nothing but are still reported
            // as handled.
            if ((rowAtPoint = this.dialog.grid.rowAtPoint(dropLocation.getDropPoint())) < 2) {
               return true;
            }

            this.dialog.grid.getModel().setValueAt(transferData, rowAtPoint, 3);
            this.dialog.grid.redraw();
         } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }

         return true;
      }
   }

   /**
    * The byte argument is unused; this constructor just delegates to the private one.
    */
   FieldTransferHandler(ReservedColumnEditorDialog dialog, byte ignored) {
      this(dialog);
   }
}
