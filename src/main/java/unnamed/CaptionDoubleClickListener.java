/*
 * Inserts a grid row's caption into the owning expression dialog's editor when the user
 * double-clicks with the left button. The editor column to insert into is fixed when the listener
 * is built. The other mouse events are ignored.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

final class CaptionDoubleClickListener
implements MouseListener
{
  private int column = 0;

  private BillFormGrid2 grid = null;

  private ExpressionAssistDialog owner;

  public CaptionDoubleClickListener(ExpressionAssistDialog dlg, BillFormGrid2 grid, int column)
  {
    this.owner = dlg;
    this.column = column;
    this.grid = grid;
  }

  public final void mouseClicked(MouseEvent e)
  {
      int selectedRow = this.grid.getSelectedRow();
      // Row 0 and unselected states (negative row) are skipped, as are right clicks and single or
      // triple clicks.
      if ((!SwingUtilities.isLeftMouseButton(e)) || (e.getClickCount() != 2) || (selectedRow <= 0)) {
          return;
      }
      try {
          // The caption always comes from grid column 0, whatever column was clicked.
          String caption = this.grid.getModel().getCaptionAt(selectedRow, 0);
          this.owner.editorPanel.insertText(caption, this.column);
      }
      catch (Throwable ex) {
          // Failures are printed and swallowed so they do not propagate into the mouse event
          // dispatch.
          ex.printStackTrace();
      }
  }

  public final void mouseEntered(MouseEvent e)
  {
  }

  public final void mouseExited(MouseEvent e)
  {
  }

  public final void mousePressed(MouseEvent e)
  {
  }

  public final void mouseReleased(MouseEvent e)
  {
  }
}
