/*
 * Moves or resizes the embedded object that was pressed in the grid as the mouse is dragged.
 * mousePressed records the press point in lastPoint, shifts a copy by the context's scroll
 * positions and asks the pressed object which handle lies there. mouseDragged then changes that
 * object's bounds by the movement since the previous event, flags the context as modified and
 * redraws. mouseReleased hands control to the context's embeddable-position state, and the other
 * mouse callbacks and init do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridEmbeddable;
import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class ResizeGridState implements IGridState {
   private IGridOptContext context = null;
   private Point lastPoint = new Point(-1, -1);
   private Point pressOffset = new Point(-1, -1);
   /**
    * Handle from the last press. It is -1 when nothing was pressed, and any value outside 0 to 8
    * makes drags change nothing.
    */
   private int handle = -1;

   public ResizeGridState(IGridOptContext context) {
      this.context = context;
   }

   @Override
   public final void mouseClicked(GridArea area, MouseEvent e) {
   }

   @Override
   public final void mouseDragged(GridArea area, MouseEvent e) {
      Point opt = e.getPoint();
      // Offsets are measured from the previous event, not from the press: last x 100 and current x
      // 104 give offsetX 4, which is added once.
      int offsetX = opt.x - this.lastPoint.x;
      int offsetY = opt.y - this.lastPoint.y;
      IGridEmbeddable embeddable = this.context.getPressedEmbeddable();
      if(embeddable != null) {
         Rectangle rect = embeddable.getBounds();
         boolean bModify = false;
         if(embeddable != null) {
            switch(this.handle) {
            case 0:
               rect.x += offsetX;
               rect.y += offsetY;
               bModify = true;
               break;
            // Edge handles keep the opposite side fixed, so moving x right by 4 shrinks the width
            // by 4.
            case 1:
               rect.x += offsetX;
               rect.width -= offsetX;
               bModify = true;
               break;
            case 2:
               rect.y += offsetY;
               rect.height -= offsetY;
               bModify = true;
               break;
            case 3:
               rect.width += offsetX;
               bModify = true;
               break;
            case 4:
               rect.height += offsetY;
               bModify = true;
               break;
            // Corner handles 5 to 8 combine two edge rules; for example, 5 moves the top-left
            // corner and shrinks both sizes by the same step.
            case 5:
               rect.x += offsetX;
               rect.y += offsetY;
               rect.width -= offsetX;
               rect.height -= offsetY;
               bModify = true;
               break;
            case 6:
               rect.y += offsetY;
               rect.height -= offsetY;
               rect.width += offsetX;
               bModify = true;
               break;
            case 7:
               rect.x += offsetX;
               rect.width -= offsetX;
               rect.height += offsetY;
               bModify = true;
               break;
            case 8:
               rect.width += offsetX;
               rect.height += offsetY;
               bModify = true;
            }
         }

         if(bModify) {
            embeddable.setBounds(rect);
            this.context.setModifiedFlag(true);
            this.context.redraw();
         }
      }

      // This is updated even when nothing is pressed, so the next step is measured from here.
      this.lastPoint.x = opt.x;
      this.lastPoint.y = opt.y;
   }

   @Override
   public final void mouseEntered(GridArea area, MouseEvent e) {
   }

   @Override
   public final void mouseExited(GridArea area, MouseEvent e) {
   }

   @Override
   public final void mouseMoved(GridArea area, MouseEvent e) {
   }

   @Override
   public final void mousePressed(GridArea area, MouseEvent e) {
      Point opt = e.getPoint();
      this.lastPoint.setLocation(opt.x, opt.y);
      this.pressOffset.setLocation(opt.x, opt.y);
      // Only this copy is shifted by the scroll positions for hit testing; lastPoint stays in view
      // coordinates because only its differences are used.
      this.pressOffset.x += this.context.getXScrollPos();
      this.pressOffset.y += this.context.getYScrollPos();
      this.handle = -1;
      IGridEmbeddable embeddable = this.context.getPressedEmbeddable();
      if(embeddable != null) {
         this.handle = embeddable.hitTestHandle(this.pressOffset);
      }

   }

   @Override
   public final void mouseReleased(GridArea area, MouseEvent e) {
      this.context.setState(this.context.getEmbeddablePositionState());
   }

   @Override
   public final void init() {
   }
}
