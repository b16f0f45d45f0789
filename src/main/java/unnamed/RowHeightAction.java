/*
 * Prompts for a row height and applies it to the rows of the grid's selected cell span. The dialog
 * starts with the height of the span's top row. Nothing changes if there is no selection, or if
 * the dialog's autoClose flag is false once setVisible returns.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class RowHeightAction implements ActionListener {
   private BillFormEditorPanel host;

   RowHeightAction(BillFormEditorPanel editor) {
      this.host = editor;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      BillFormEditorPanel editor = this.host;
      CellSpan2 span;
      if ((span = editor.grid.getSelectedCellSpan()) != null) {
         Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, editor);
         LineCountInputDialog dialog;
         (dialog = new LineCountInputDialog(frame, "行高:")).setLineCount(editor.grid.getRowHeight(span.top));
         dialog.setVisible(true);
         if (dialog.autoClose) {
            // Walks the span bottom-up: for top 1 and bottom 3 it visits rows 3, 2 and then 1.
            int row = span.bottom;

            while(true) {
               if (row < span.top) {
                  break;
               }

               // hidden or zero-height rows keep their height
               if (editor.grid.isRowVisible(row) && editor.grid.getRowHeight(row) != 0) {
                  editor.grid.setRowHeight(row, dialog.lineCount);
               }

               --row;
            }
         }
      }

   }
}
