/*
 * Draws a diagram node whose outline is a body box with a 30-pixel-wide, 20-pixel-high tab above
 * its left corner, with the caption centred in the box. The node carries a "PackageSubDiagram"
 * property holding a SubDiagramRefList and reports secondary type 17.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import sun.font.FontDesignMetrics;

public final class PackageSubDiagramElement extends FlowNode {

   public PackageSubDiagramElement(IElementClientSite site) {
      super(site);
      initProperties(new Object[][] {
            { "PackageSubDiagram", new SubDiagramRefList() }
      });
   }

   @Override
   public final int getSecondrayType() {
      return 17;
   }

   @Override
   public final boolean isSystemElement() {
      return false;
   }

   @Override
   public final void draw(Graphics g, boolean bDrawFlag, boolean bIsFirst, IElementDrawAspect drawAspect, int xOffset, int yOffset) {
      Graphics2D g2 = (Graphics2D) g;
      FontMetrics fm = FontDesignMetrics.getMetrics(g2.getFont());
      int nameWidth = fm.stringWidth(caption);
      int nameHeight = fm.getHeight();
      int xl = 30;
      int yl = 10 + nameHeight;
      // The node widens so the caption fits beside the tab width. A caption 50 pixels wide forces
      // a width of at least 80.
      if (this.getWidth() < xl + nameWidth) {
         this.setWidth(xl + nameWidth);
      }
      int x1 = x + xOffset; // 图形左上角的点
      int y1 = y + yOffset; // 图形左上角的点
      int h1 = 20;
      int h2 = yl;
      g2.setColor(Color.black);
      // The body starts 20 pixels below the top so the tab sits above it.
      g2.drawRect(x1, y1 + h1, this.getWidth(), this.getHeight() + 1 - h1);
      // The baseline is y1 + 20 + (10 + font height) - 9, which is 21 pixels plus one line height
      // below the node's top.
      g2.drawString(caption, x1 + (this.getWidth() - nameWidth) / 2, y1 + h1 + h2 - 9);
      // -----draw 顶部小框
      g2.drawLine(x1, y1, x1 + xl, y1);
      g2.drawLine(x1, y1, x1, y1 + h1);
      g2.drawLine(x1 + xl, y1, x1 + xl, y1 + h1);
      drawSelectFrame(g, bDrawFlag, bIsFirst, drawAspect, xOffset, yOffset);
   }

   @Override
   public final void drawHover(Graphics g, boolean bIsFirst, IElementDrawAspect drawAspect, int xOffset, int yOffset) {
   }

   @Override
   public final boolean isInplaceEditable() {
      return false;
   }

   @Override
   public final int getGroupingFlag() {
      return 0;
   }

   @Override
   public final boolean isLinkable() {
      return true;
   }

}
