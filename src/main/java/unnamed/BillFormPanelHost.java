/*
 * Hosts a BillFormPanel inside a Swing panel and hands painting, layout, sizing and tooltips to
 * it. Each override first asks isSplitted. When it is true, the normal container behaviour runs.
 * Otherwise the wrapped panel paints itself, lays itself out through refresh and reports its own
 * sizes. The panel given to the constructor must not be null, because every override dereferences
 * it.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.IPanelHostImpl;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

public final class BillFormPanelHost extends JYIGOPanel implements IPanelHostImpl {
   private BillFormPanel panel = null;

   public BillFormPanelHost(BillFormPanel panel) {
      this.panel = panel;
   }

   @Override
   public final IBillFormPanel getPanel() {
      return this.panel;
   }

   @Override
   public final void paintChildren(Graphics graphics) {
      super.paintChildren(graphics);
   }

   @Override
   public final void paintBorder(Graphics graphics) {
      super.paintBorder(graphics);
   }

   @Override
   public final void paintComponent(Graphics graphics) {
      super.paintComponent(graphics);
      // The overlay is drawn after the standard component painting, so it lands on top of it; both
      // paint paths reach this method.
      this.panel.paintOverlay(graphics);
   }

   @Override
   public final void paint(Graphics graphics) {
      try {
         if(this.panel.isSplitted()) {
            super.paint(graphics);
         } else {
            // Without a split, Swing's child painting is skipped; the border, this component and
            // then the wrapped panel are drawn in that order.
            super.paintBorder(graphics);
            this.paintComponent(graphics);
            this.panel.paint(graphics);
         }

         this.panel.paintBackground(graphics);
         String caption = this.panel.caption;
         if(caption != null && caption.length() > 0) {
            // centre the caption horizontally
            int textWidth = graphics.getFontMetrics().stringWidth(caption);
            // Example: a width of 300 and a caption 80 pixels wide give x = 110; y is half the
            // height and is used as the text baseline.
            graphics.drawString(caption, (this.getWidth() - textWidth) / 2, this.getHeight() / 2);
         }
      } catch (Throwable e) {
         DebugUtil.error(e);
      }

   }

   @Override
   public final void doLayout() {
      if(this.panel.isSplitted()) {
         super.doLayout();
      } else {
         this.panel.refresh();
      }

   }

   @Override
   public final Dimension getPreferredSize() {
      return this.panel.isSplitted()?super.getPreferredSize():this.panel.getPreferredSize2();
   }

   @Override
   public final Dimension getMinimumSize() {
      return this.panel.isSplitted()?super.getMinimumSize():this.panel.getMinimumSize();
   }

   @Override
   public final Dimension getMaximumSize() {
      return this.panel.isSplitted()?super.getMaximumSize():this.panel.getMaximumSize();
   }

   @Override
   public final String getToolTipText(MouseEvent event) {
      return this.panel.getTooltipText(event);
   }
}
