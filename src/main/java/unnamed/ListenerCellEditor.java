/*
 * Keeps a list of cell editor listeners and notifies them when editing is cancelled or stopped. It
 * leaves getCellEditorValue and getTableCellEditorComponent to subclasses. Every cell counts as
 * editable and selectable.
 */
package unnamed;

import java.util.EventObject;
import java.util.Vector;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public abstract class ListenerCellEditor
  implements TableCellEditor
{
  private Vector listeners = new Vector();

  public void addCellEditorListener(CellEditorListener l)
  {
    this.listeners.add(l);
  }

  public void removeCellEditorListener(CellEditorListener l)
  {
    this.listeners.remove(l);
  }

  public void cancelCellEditing()
  {
    // Notifying from an array copy lets a listener remove itself during the callback without
    // disturbing the loop; each listener gets its own ChangeEvent.
    CellEditorListener[] arr = (CellEditorListener[])this.listeners.toArray(new CellEditorListener[0]);
    for (CellEditorListener l : arr)
      l.editingCanceled(new ChangeEvent(this));
  }

  public boolean isCellEditable(EventObject event)
  {
    return true;
  }

  public boolean shouldSelectCell(EventObject event)
  {
    return true;
  }

  public boolean stopCellEditing()
  {
    CellEditorListener[] arr = (CellEditorListener[])this.listeners.toArray(new CellEditorListener[0]);
    for (CellEditorListener l : arr)
      l.editingStopped(new ChangeEvent(this));
    // Stopping never refuses; subclasses that must validate first have to override this.
    return true;
  }
}
