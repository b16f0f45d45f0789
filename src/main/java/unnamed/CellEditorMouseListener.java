package unnamed;

import com.vellelia.myerp.printvo.PrintDesignPane;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A right button press on the cell editor ends the edit and opens the design pane's context menu
 * at that point, as a right press on the table itself does.
 */
final class CellEditorMouseListener extends MouseAdapter
{
  private PrintTableCellEditor editor;
  private PrintDesignPane designPane;

  CellEditorMouseListener(PrintTableCellEditor cellEditor, PrintDesignPane dp)
  {
    this.editor = cellEditor;
    this.designPane = dp;
  }

  @Override
  public final void mousePressed(MouseEvent e)
  {
    if ((e.getModifiers() & MouseEvent.META_MASK) == 0)
    {
      return;
    }
    // The point is taken before stopping, because stopping removes the field from the pane.
    Point point = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this.designPane);
    this.editor.stopCellEditing();
    this.designPane.getDesignAttachment().show(this.designPane, point.x, point.y);
  }
}
