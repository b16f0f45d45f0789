/*
 * Tracks a horizontal drag of a split pane divider. The constructor records where on the divider
 * the press landed and derives the allowed divider range from the pane width, insets and both
 * components' minimum widths. Later mouse positions or coordinates are shifted by that offset,
 * clamped, and passed to setDragLocation or finishDrag.
 */
package unnamed;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JSplitPane;

public class SplitDragHandler {
   private SplitPaneHost dragComponent;
   /**
    * Subtracted from later mouse x so the divider keeps its grip point instead of jumping to the
    * cursor.
    */
   int pressOffset;
   int componentX;
   int minPosition;
   int maxPosition;

   protected SplitDragHandler(SplitPaneHost splitPaneHost, MouseEvent e) {
      this.dragComponent = splitPaneHost;
      JSplitPane splitpane = splitPaneHost.splitPaneUI.getSplitPane();
      Component left = splitpane.getLeftComponent();
      Component right = splitpane.getRightComponent();
      this.componentX = splitPaneHost.getLocation().x;
      if (e.getSource() == splitPaneHost) {
         this.pressOffset = e.getX();
      } else {
         // From any other source, e.getX() is taken to be in pane coordinates and is shifted by
         // the divider's x.
         this.pressOffset = e.getX() - this.componentX;
      }

      // Presses outside the divider's width, or with either component missing, disable the drag.
      if (left != null && right != null && this.pressOffset >= -1 && this.pressOffset < splitPaneHost.getSize().width) {
         Insets insets = splitpane.getInsets();
         if (left.isVisible()) {
            this.minPosition = left.getMinimumSize().width;
            if (insets != null) {
               this.minPosition += insets.left;
            }
         } else {
            this.minPosition = 0;
         }

         if (right.isVisible()) {
            int top = insets != null ? insets.right : 0;
            // Pane 500 wide, divider 5, right inset 2, right minimum 100 gives 500-7-100 = 393.
            this.maxPosition = Math.max(0, splitpane.getSize().width - (splitPaneHost.getSize().width + top) - right.getMinimumSize().width);
         } else {
            int top = insets != null ? insets.right : 0;
            this.maxPosition = Math.max(0, splitpane.getSize().width - (splitPaneHost.getSize().width + top));
         }

         if (this.maxPosition < this.minPosition) {
            // When both minimum widths cannot fit, the range collapses to 0.
            this.minPosition = this.maxPosition = 0;
         }
      } else {
         // With minPosition 0, clamping then always yields -1.
         this.maxPosition = -1;
      }

   }

   protected int getDragPosition(MouseEvent e) {
      int x = e.getSource() == this.dragComponent ? this.dragComponent.getLocation().x + e.getX() : e.getX();
      // With range 50..393, pressOffset 3 and x 40, max(50, 37) gives 50.
      int position = Math.min(this.maxPosition, Math.max(this.minPosition, x - this.pressOffset));
      return position;
   }

   protected int clampPosition(int newX, int newY) {
      int position = Math.min(this.maxPosition, Math.max(this.minPosition, newX - this.pressOffset));
      return position;
   }

   protected final void dragDividerTo(int newX, int newY) {
      this.dragComponent.setDragLocation(this.clampPosition(newX, newY));
   }

   protected final void dragDividerToEvent(MouseEvent e) {
      this.dragComponent.setDragLocation(this.getDragPosition(e));
   }

   protected final void dragDividerBy(int delta, int dummy) {
      // The delta is clamped like an absolute x, pressOffset included, before finishing the drag.
      delta = this.clampPosition(delta, dummy);
      this.dragComponent.finishDrag(delta);
   }
}
