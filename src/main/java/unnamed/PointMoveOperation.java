/*
 * Undoable move of a canvas node between two positions; undo and redo set its location and then
 * revalidate and repaint the canvas.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.audit.UIOperation;

import java.awt.Point;

final class PointMoveOperation implements UIOperation {
   private CanvasNode control;
   private Point oldLocation;
   private Point newLocation;
   private DesignCanvas2 designCanvas;

   PointMoveOperation(DesignCanvas2 canvas, CanvasNode node, Point from, Point to) {
      this.designCanvas = canvas;
      // Coordinates are copied into fresh points, so later changes to the caller's from and to
      // points do not alter this history entry.
      this.oldLocation = new Point();
      this.newLocation = new Point();
      this.control = node;
      this.oldLocation.setLocation(from);
      this.newLocation.setLocation(to);
   }

   @Override
   public final void undo() {
      this.control.location.setLocation(this.oldLocation);
      this.designCanvas.revalidate();
      this.designCanvas.repaint();
   }

   @Override
   public final void redo() {
      this.control.location.setLocation(this.newLocation);
      this.designCanvas.revalidate();
      this.designCanvas.repaint();
   }
}
