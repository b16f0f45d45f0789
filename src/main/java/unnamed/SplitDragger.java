/*
 * Tracks a mouse drag of a split-pane divider along the horizontal axis. The constructor records
 * where inside the divider the press landed and computes the allowed range of divider positions
 * from the pane width, the insets and the visible components' minimum widths. Later drag calls
 * turn each mouse position into a clamped divider position and pass it to the divider's
 * moveDivider or shiftDivider. A maxOffset of -1 marks a press outside the divider or a missing
 * component.
 */
package unnamed;

import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseEvent;

public class SplitDragger {
   int originX;
   int maxOffset;
   int minOffset;
   /**
    * Distance from the divider's left edge to the press point. It is subtracted on every drag so
    * the divider keeps its grip point instead of jumping.
    */
   int pressOffset;
   private SplitDivider pane;

   protected SplitDragger(SplitDivider divider, MouseEvent event) {
      this.pane = divider;
      JBillSplitPane splitPane = divider.splitPane;
      Component first = splitPane.firstComponent;
      Component second = divider.splitPane.secondComponent;
      this.originX = divider.getLocation().x;
      // Event coordinates are relative to their source. For a press on the pane, the divider's x
      // is subtracted: a divider at 200 pressed at pane x 203 gives pressOffset 3.
      if (event.getSource() == divider) {
         this.pressOffset = event.getX();
      } else {
         this.pressOffset = event.getX() - this.originX;
      }

      // The range is computed only when both components exist and the press lies within the
      // divider's width; one pixel to its left is allowed.
      if (first != null && second != null && this.pressOffset >= -1 && this.pressOffset < divider.getSize().width) {
         Insets insets = divider.splitPane.getInsets();
         if (first.isVisible()) {
            this.minOffset = first.getMinimumSize().width;
            if (insets != null) {
               this.minOffset += insets.left;
            }
         } else {
            this.minOffset = 0;
         }

         if (second.isVisible()) {
            int rightInset = insets != null ? insets.right : 0;
            // The upper limit is the pane width minus the divider width, the right inset and the
            // second component's minimum width, never below 0. For example, 500 - (6 + 2) - 0 = 492.
            this.maxOffset = Math.max(0, divider.splitPane.getSize().width - (divider.getSize().width + rightInset) - second.getMinimumSize().width);
         } else {
            int rightInset = insets != null ? insets.right : 0;
            this.maxOffset = Math.max(0, divider.splitPane.getSize().width - (divider.getSize().width + rightInset));
         }

         // When the pane is too narrow for both minimums, both bounds collapse to 0, so every drag
         // lands at 0.
         if (this.maxOffset < this.minOffset) {
            this.minOffset = this.maxOffset = 0;
         }

      } else {
         // no drag range
         this.maxOffset = -1;
      }
   }

   protected int currentOffset(MouseEvent event) {
      int x = event.getSource() == this.pane ? event.getX() + this.pane.getLocation().x : event.getX();
      // Moves the event into pane coordinates, subtracts pressOffset and clamps. With bounds
      // 50..492, pane x 600 and pressOffset 3, this gives 597, clamped to 492. With maxOffset -1,
      // the result is always -1.
      return Math.min(this.maxOffset, Math.max(this.minOffset, x - this.pressOffset));
   }

   protected int clampOffset(int x, int y) {
      // x must already be in pane coordinates.
      return Math.min(this.maxOffset, Math.max(this.minOffset, x - this.pressOffset));
   }

   protected final void applyCoordDrag(int x, int y) {
      this.pane.moveDivider(this.clampOffset(x, y));
   }

   protected final void applyEventDrag(MouseEvent event) {
      this.pane.moveDivider(this.currentOffset(event));
   }

   protected final void applyOffsetDrag(int x, int y) {
      // Same clamping as applyCoordDrag, but the result goes to shiftDivider instead of
      // moveDivider.
      this.pane.shiftDivider(this.clampOffset(x, y));
   }
}
