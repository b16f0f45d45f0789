/*
 * Canvas that paints a split pane's drag indicator: only while the split UI is not in continuous
 * layout and a drag location is recorded, it fills a strip as thick as the divider in the dragging
 * colour.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.BasicSplitPaneUI;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

public final class DividerCanvas extends Canvas {
   private BasicSplitPaneUI splitUI;

   public DividerCanvas(BasicSplitPaneUI splitUI) {
      super();
      this.splitUI = splitUI;
   }

   public final void paint(Graphics g2d) {
      if (!this.splitUI.isLayoutContinuous() && this.splitUI.lastDragLocation() != -1) {
         Dimension size = this.splitUI.installedSplitPane.getSize();
         g2d.setColor(BasicSplitPaneUI.draggingColorOf(this.splitUI));
         // With orientation 1 the strip runs the full pane height; otherwise it spans the full
         // pane width.
         if (BasicSplitPaneUI.orientationOf(this.splitUI) == 1) {
            g2d.fillRect(0, 0, this.splitUI.paneDividerSize - 1, size.height - 1);
         } else {
            g2d.fillRect(0, 0, size.width - 1, this.splitUI.paneDividerSize - 1);
         }

      }
   }
}
