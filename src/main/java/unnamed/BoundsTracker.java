/*
 * Copies the dialog's bounds into four of its fields on every resize: x into pushRowIndex, y into
 * gridCountA, width into gridCountB and height into gridCountC.
 */
package unnamed;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

final class BoundsTracker implements ComponentListener {

   private MapRelationDialog target;


   @Override
   public final void componentHidden(ComponentEvent event) {
   }

   @Override
   public final void componentMoved(ComponentEvent event) {
   }

   @Override
   public final void componentResized(ComponentEvent event) {
      // Nothing is stored while the dialog's loading flag is set, so resizes during loading leave
      // the old values. Moving the dialog without resizing it never updates them.
      if(!this.target.loading) {
         MapRelationDialog dialog = this.target;
         int value = this.target.getX();
         dialog.pushRowIndex = value;
         dialog = this.target;
         value = this.target.getY();
         dialog.gridCountA = value;
         dialog = this.target;
         value = this.target.getWidth();
         dialog.gridCountB = value;
         dialog = this.target;
         value = this.target.getHeight();
         dialog.gridCountC = value;
      }

   }

   @Override
   public final void componentShown(ComponentEvent event) {
   }

   BoundsTracker(MapRelationDialog target) {
      this.target = target;
   }
}
