/*
 * Registers Delete, Ctrl+C, Ctrl+X and Ctrl+V on the grid of a ControlGrid2, binding each to an
 * action object that is given this binder, so the action can reach the grid and design panel
 * fields. bindGridShortcuts must run after construction, and each call passes all four bindings to
 * configOptPolicy again.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class GridKeyBinder implements ClipboardOwner {
   ControlGrid2 grid = null;
   BillDesignPanel2 controller = null;

   public GridKeyBinder(BillDesignPanel2 controller, ControlGrid2 grid) {
      this.grid = grid;
      this.controller = controller;
   }

   public final void bindGridShortcuts() {
      BillFormGrid2 formGrid = this.grid.getGrid();
      // Delete, Ctrl+C, Ctrl+X and Ctrl+V
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
      GridSelectAction deleteAction = new GridSelectAction(this);
      formGrid.configOptPolicy(deleteAction, "del", keyStroke);
      // The false release flag makes each stroke fire on key press, and CTRL_MASK adds the Ctrl
      // modifier.
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);
      CopyCellsAction copyAction = new CopyCellsAction(this);
      formGrid.configOptPolicy(copyAction, "copy", keyStroke);
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false);
      RunAction cutAction = new RunAction(this);
      formGrid.configOptPolicy(cutAction, "cut", keyStroke);
      keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
      OpenRelationAction pasteAction = new OpenRelationAction(this);
      formGrid.configOptPolicy(pasteAction, "paste", keyStroke);
   }

   /**
    * Required by ClipboardOwner, and nothing is done when ownership of the clipboard is lost.
    */
   @Override
   public final void lostOwnership(Clipboard clipboard, Transferable contents) {
   }
}
