/*
 * Hides the color cell editor's color menu on a mouse click; presses, releases, enters and exits
 * are ignored.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class HidePopupMouseListener
  implements MouseListener
{
  HidePopupMouseListener(ColorCellEditor editor)
  {
    this.editor = editor;
  }

  private ColorCellEditor editor = null;

  public final void mouseReleased(MouseEvent e)
  {
  }

  public final void mousePressed(MouseEvent e)
  {
  }

  public final void mouseExited(MouseEvent e)
  {
  }

  public final void mouseEntered(MouseEvent e)
  {
  }

  /**
   * AWT reports a click only for a press and release without movement, so a drag does not hide the
   * menu.
   */
  public final void mouseClicked(MouseEvent e)
  {
    this.editor.colorMenu.setVisible(false);
  }
}
