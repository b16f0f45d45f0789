/*
 * Routes mouse input on the print-design pane to the pane's current state object, choosing that
 * state on each press from the pane's operation mode. Modes 0 to 2 map to select-cell,
 * create-table and draw-cell states. Modes 3 and 4 pick an append-object state from what lies
 * under the pointer. Clicks are handled here first: right clicks open a menu, double clicks start
 * cell editing, and other clicks go to whichever state the last press chose, as releases, drags
 * and moves do.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.PrintDesignPane;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

public final class PrintDesignMouseListener implements MouseInputListener {
   private PrintDesignPane pane;

   public PrintDesignMouseListener(PrintDesignPane pane) {
      this.pane = pane;
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      Point point = event.getPoint();
      // Only the right button opens a menu.
      if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
         // Right clicks never reach the current state. In modes 0 to 2 the cell menu shows only
         // when at least one print cell is selected. In modes 3 and 4 a new append menu is built
         // for the object hit, and empty space shows nothing.
         switch(PrintDesignPane.getOptState2(this.pane)) {
         case 0:
         case 1:
         case 2:
            CellSelection selection;
            if ((selection = PrintDesignPane.getTableOf(this.pane).getSelectedPrintCell()).selectedCells.size() != 0) {
               this.pane.contextMenu.show(event.getComponent(), point.x, point.y);
               return;
            }
            break;
         case 3:
         case 4:
            AppendInfo info;
            if ((info = PrintDesignPane.getTableOf(this.pane).hitTestAppend(point)) != null) {
               this.pane.appendPopupMenu = new AppendInfoPopupMenu(this.pane, info);
               this.pane.appendPopupMenu.show(event.getComponent(), point.x, point.y);
            }
         }
      } else if (event.getClickCount() == 2) {
         IntPair2 position;
         if ((position = PrintDesignPane.getTableOf(this.pane).hitTestCell(point)) != null) {
            this.pane.startCellEditing(position.first, position.second);
         }
      } else {
         this.pane.currentState.mouseClicked(event);
      }
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
      this.pane.currentState.mouseEntered(event);
   }

   @Override
   public final void mouseExited(MouseEvent event) {
      this.pane.currentState.mouseExited(event);
   }

   @Override
   public final void mousePressed(MouseEvent event) {
      // A press on any component other than the editor ends an active cell edit before the pressed
      // point and the state are updated.
      if (event.getSource() != this.pane.editorComponent && this.pane.editing && this.pane.cellEditor != null) {
         this.pane.cellEditor.stopCellEditing();
      }

      Point point = event.getPoint();
      this.pane.setPressedPoint(point);
      switch(PrintDesignPane.getOptState2(this.pane)) {
      case 0:
         this.pane.currentState = this.pane.selectCellState;
         break;
      case 1:
         this.pane.currentState = this.pane.createTableState;
         break;
      case 2:
         this.pane.currentState = this.pane.drawCellState;
         break;
      case 3:
      case 4:
         AppendInfo info;
         if ((info = PrintDesignPane.getTableOf(this.pane).hitTestAppend(point)) != null) {
            // without Ctrl held the selection is replaced
            if (PrintDesignPane.getTableOf(this.pane).addSelectedAppend(info, (event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != InputEvent.CTRL_DOWN_MASK)) {
               this.pane.repaint();
            }

            chooseState: {
               int area;
               // The hitTestArea codes decide the state: 0 or 2 selects west-east sizing, 1 or 3
               // selects south-north sizing, and any other code, such as 5, selects moving.
               if ((area = info.hitTestArea(point)) != 0 && area != 2) {
                  if (area == 1 || area == 3) {
                     this.pane.currentState = this.pane.sizingSNAppendState;
                     break chooseState;
                  }

                  this.pane.currentState = this.pane.moveAppendState;
               } else {
                  this.pane.currentState = this.pane.sizingWEAppendState;
               }
            }
         } else {
            // A press on empty space calls addSelectedAppend with null and replace set to true,
            // repainting only when it returns true.
            if (PrintDesignPane.getTableOf(this.pane).addSelectedAppend(null, true)) {
               this.pane.repaint();
            }

            // A mode equal to DRAW_TEXT draws text; any other mode reaching this point draws a
            // picture.
            if (PrintDesignPane.getOptState2(this.pane) == IOptContext.DRAW_TEXT) {
               this.pane.currentState = this.pane.drawTextState;
            } else {
               this.pane.currentState = this.pane.drawPicState;
            }
         }
      }

      // For a mode outside 0 to 4 the previous state is kept and still receives the press.
      this.pane.currentState.mousePressed(event);
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
      this.pane.currentState.mouseReleased(event);
   }

   @Override
   public final void mouseDragged(MouseEvent event) {
      this.pane.currentState.mouseDragged(event);
   }

   @Override
   public final void mouseMoved(MouseEvent event) {
      this.pane.currentState.mouseMoved(event);
   }
}
