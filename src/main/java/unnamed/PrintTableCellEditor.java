/*
 * A cell editor for a PrintTable that edits through one JTextField added to the given component
 * and shown while a cell is edited. stopCellEditing writes the field's text to the cell at the
 * public row and column fields. Those fields start at -1, so they need setting before a commit.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public final class PrintTableCellEditor extends AbstractCellEditor implements CellEditor
{
   private PrintTable table = null;
   public int row = -1;
   public int column = -1;

   public JTextField editorField = null;
   private PrintDesignPane designPane;

   public PrintTableCellEditor(PrintDesignPane designPane, JComponent comp, PrintTable table)
   {
      this.designPane = designPane;
      this.table = table;
      editorField = new JTextField();
      editorField.addFocusListener(new CellEditorFocusListener2(this, designPane));

      editorField.addMouseListener(new CellEditorMouseListener(this, designPane));
      comp.add(editorField);
   }

   @Override
   public final boolean shouldSelectCell(EventObject anEvent)
   {
      editorField.setVisible(true);
      return true;
   }

   @Override
   public final Object getCellEditorValue()
   {
      String value = this.editorField.getText();
      return value;
   }

   @Override
   public final void cancelCellEditing()
   {
      editorField.setVisible(false);
      super.cancelCellEditing();
   }

   @Override
   public final boolean stopCellEditing()
   {
      // The commit runs only while the pane's editing flag is set, and the flag is cleared first,
      // so a repeated call just returns true.
      if (designPane.editing)
      {
         designPane.editing = false;
         this.editorField.setVisible(false);
         // Listeners are notified before the text is copied into the table and the pane's editor
         // is cleared.
         super.stopCellEditing();
         table.setCellText(row, column, editorField.getText());
         designPane.clearCellEditor();
      }
      return true;
   }

}
