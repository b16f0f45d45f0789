/*
 * Prompts for a column width and applies it to the columns of the grid's selected cell span. The
 * dialog starts with the width of the span's leftmost column. Nothing changes if there is no
 * selection, or if the dialog's autoClose flag is false once setVisible returns.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class ColumnWidthAction implements ActionListener {
   private BillFormEditorPanel host;

   ColumnWidthAction(BillFormEditorPanel editor) {
      this.host = editor;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      BillFormEditorPanel editor = this.host;
      CellSpan2 span;
      if ((span = editor.grid.getSelectedCellSpan()) != null) {
         Frame frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, editor);
         LineCountInputDialog dialog;
         (dialog = new LineCountInputDialog(frame, "列宽:")).setLineCount(editor.grid.getColumnWidth(span.left));
         dialog.setVisible(true);
         if (dialog.autoClose) {
            // Walks the span from right to left: for left 2 and right 4 it visits columns 4, 3 and
            // then 2.
            int column = span.right;

            while(true) {
               if (column < span.left) {
                  break;
               }

               // hidden or zero-width columns keep their width
               if (editor.grid.isColumnVisible(column) && editor.grid.getColumnWidth(column) != 0) {
                  editor.grid.setColumnWidth(column, dialog.lineCount, true);
               }

               --column;
            }
         }
      }

   }
}
