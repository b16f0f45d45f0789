/*
 * Key listener that ends editing in the given cell editor when Enter is pressed.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/*
 *  按ENTER键时结束单元格编辑
 */
final class CellEditEnterListener implements KeyListener
{
  private PropListCellEditor2 editor;
  
  CellEditEnterListener(PropListCellEditor2 editor)
  {
    this.editor = editor;
  }
  
  @Override
  public final void keyTyped(KeyEvent e) {    
  }
  
  @Override
  public final void keyReleased(KeyEvent e) {
  }
  
  @Override
  public final void keyPressed(KeyEvent e)
  {
    // Only a key press whose character is a newline stops editing; typed and released events are
    // ignored.
    if (e.getKeyChar() == '\n')
      this.editor.stopCellEditing();
  }
}
