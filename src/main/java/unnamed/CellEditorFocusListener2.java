/*
 * Focus listener that calls stopCellEditing on the given table cell editor each time the watched
 * component loses focus; gaining focus does nothing.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintDesignPane;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class CellEditorFocusListener2 implements FocusListener
{
  private PrintTableCellEditor editor;

  CellEditorFocusListener2(PrintTableCellEditor cellEditor, PrintDesignPane dp)
  {
    this.editor = cellEditor;
  }

  @Override
  public final void focusLost(FocusEvent e)
  {
    this.editor.stopCellEditing();
  }

  @Override
  public final void focusGained(FocusEvent e)
  {
  }
}
