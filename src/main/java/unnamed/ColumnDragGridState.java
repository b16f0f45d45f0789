/*
 * A grid interaction state for dragging columns. init registers a drag gesture recognizer on the
 * host component, and only does so when App.canPaint() is true, so drags start only after init has
 * run. Both a mouse release and the end of a drag drop return the context to its normal state. The
 * other mouse and drag callbacks do nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IGridOptContext;
import com.vellelia.myerp.billform.grid2.IGridState;
import com.vellelia.myerp.core.App;

import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;

public final class ColumnDragGridState implements IGridState, DragSourceListener {
   IGridOptContext context = null;

   public ColumnDragGridState(IGridOptContext context) {
      this.context = context;
   }

   @Override
   public final void mouseClicked(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mouseDragged(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mouseEntered(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mouseExited(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mouseMoved(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mousePressed(GridArea area, MouseEvent event) {
   }

   @Override
   public final void mouseReleased(GridArea area, MouseEvent event) {
      // A plain release ends this state just as a finished drop does, so the grid does not stay in
      // drag mode without a drag.
      this.context.setState(this.context.getNormalState());
   }

   @Override
   public final void dragDropEnd(DragSourceDropEvent event) {
      this.context.setState(this.context.getNormalState());
      // Redraws after the state switch so the view matches the normal state.
      this.context.redraw();
   }

   @Override
   public final void dragEnter(DragSourceDragEvent event) {
   }

   @Override
   public final void dragExit(DragSourceEvent event) {
   }

   @Override
   public final void dragOver(DragSourceDragEvent event) {
   }

   @Override
   public final void dropActionChanged(DragSourceDragEvent event) {
   }

   @Override
   public final void init() {
      if (App.canPaint()) {
         DragSource dragSource = DragSource.getDefaultDragSource();
         // Action mask 3 is DnDConstants.ACTION_COPY_OR_MOVE (COPY 1 | MOVE 2); the gesture
         // listener is handed this state.
         dragSource.createDefaultDragGestureRecognizer(this.context.toHostComponent(), 3, new CellDragGestureListener(this));
      }

   }
}
