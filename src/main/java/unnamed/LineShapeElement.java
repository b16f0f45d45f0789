/*
 * Shows a fixed vertical palette of eight line-type icons under a dark title bar with rounded top
 * corners. The constructor loads the icon images, wraps each one in a child IconElement2 whose
 * anchorIndex holds its position 0 to 7, and lays them out. setX and setY re-run the same layout,
 * so the icons move with the panel. Drawing paints the panel, then the title, then each icon. Hit
 * testing returns one of those icons and never the panel itself.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 线型选择元素，纵向列出可选的线型图标
 */
public final class LineShapeElement extends DiagramElement {
   private LinkedList lineTypeItems;

   public LineShapeElement(IElementClientSite clientSite) {
      super(clientSite);
      this.lineTypeItems = new LinkedList();

      try {
         // Each row is {anchor index, unused text, image}. The images load while the array is
         // being built, so if one load fails, addItems is skipped and the palette has no icons and
         // a height of 30.
         Object[][] items = new Object[][]{{0, "", ResourceUtil.getImage("lineshape0_24.png")}, {1, "", ResourceUtil.getImage("lineshape1_24_0.png")}, {2, "", ResourceUtil.getImage("lineshape1_24_1.png")}, {3, "", ResourceUtil.getImage("lineshape2_24_0.png")}, {4, "", ResourceUtil.getImage("lineshape2_24_1.png")}, {5, "", ResourceUtil.getImage("lineshape3_24_0.png")}, {6, "", ResourceUtil.getImage("lineshape3_24_1.png")}, {7, "", ResourceUtil.getImage("lineshape4_24.png")}};
         this.addItems(items);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.layoutItems();
   }

   private void addItems(Object[][] items) {
      for(int row = 0; row < items.length; ++row) {
         Object[] rowvalues = items[row];
         IconElement2 lineitem = new IconElement2(this.clientSite);
         // Column 1 is never read. A hover image is assigned only from an optional fourth column,
         // and none of the constructor's rows has one.
         lineitem.anchorIndex = VariantConvertor.toInt(rowvalues[0]);
         lineitem.normalImage = (Image)rowvalues[2];
         if (rowvalues.length > 3) {
            lineitem.hoverImage = (Image)rowvalues[3];
         }

         lineitem.setParent(this);
         this.lineTypeItems.add(lineitem);
      }

   }

   @Override
   public final void draw(Graphics g, boolean selected, boolean hover, IElementDrawAspect drawAspect, int offsetx, int offsety) {
      // Item positions already include this panel's x and y, so the items are drawn below with the
      // caller's unchanged offsets.
      int x = this.x + offsetx;
      int y = this.y + offsety;
      Color color = g.getColor();
      // A vertical gradient from white at the top to light grey at the bottom; the cyclic flag
      // repeats it beyond those two points.
      GradientPaint gradient = new GradientPaint(x + this.width / 2, y, ColorUtil.parseColor("ff,ff,ff"), x + this.width / 2, y + this.height, ColorUtil.parseColor("f3,f3,f3"), true);
      ((Graphics2D)g).setPaint(gradient);
      g.fillRoundRect(x, y, this.width, this.height, 7, 7);
      g.setColor(ColorUtil.parseColor("c3,c3,c3"));
      g.drawRoundRect(x, y, this.width, this.height, 7, 7);
      // title bar with rounded top corners
      Path2D titlePath = new Path2D.Float();
      // The path starts at the bottom-left of the 25-pixel bar. Each curveTo uses the corner point
      // as its control point, rounding the two top corners over 5 pixels.
      titlePath.moveTo((double)x, (double)(y + 25));
      titlePath.lineTo((double)(x + this.width), (double)(y + 25));
      titlePath.lineTo((double)(x + this.width), (double)(y + 5));
      titlePath.curveTo((double)(x + this.width), (double)(y + 5), (double)(x + this.width), (double)y, (double)(x + this.width - 5), (double)y);
      titlePath.lineTo((double)(x + 5), (double)y);
      titlePath.curveTo((double)(x + 5), (double)y, (double)x, (double)y, (double)x, (double)(y + 5));
      titlePath.lineTo((double)x, (double)(y + 25));
      g.setColor(ColorUtil.parseColor("42,42,42"));
      ((Graphics2D)g).fill(titlePath);
      FontRenderContext frc = ((Graphics2D)g).getFontRenderContext();
      String title = "\u7ebf\u578b";
      TextLayout layout = new TextLayout(title, g.getFont(), frc);
      // Centres the text vertically in the 25-pixel bar: with an ascent of 12, the baseline is y +
      // (25 + 12) / 2 - 2 = y + 16.5. x1 centres the text by its advance.
      float y1 = (float)y + (25.0F + layout.getAscent()) / 2.0F - 2.0F;
      float x1 = (float)x + ((float)this.width - layout.getAdvance()) / 2.0F;
      g.setColor(Color.white);
      layout.draw((Graphics2D)g, x1, y1);
      // Restores the caller's colour so the items do not inherit the white used for the title.
      g.setColor(color);
      Iterator itemIterator = this.lineTypeItems.iterator();

      while(itemIterator.hasNext()) {
         IconElement2 item = (IconElement2)itemIterator.next();
         item.draw(g, selected, hover, drawAspect, offsetx, offsety);
      }

   }

   @Override
   public final void drawHover(Graphics g, boolean selected, IElementDrawAspect drawAspect, int offsetx, int offsety) {
   }

   @Override
   public final void mouseLeave(DiagramElement newTopElement) {
      this.parent.mouseLeave(newTopElement);
   }

   @Override
   public final boolean isInplaceEditable() {
      return false;
   }

   @Override
   public final DiagramElement hitTest(int ptx, int pty, int offsetx, int offsety) {
      // Returns the first item that contains the point. A point on the title bar or frame returns
      // null.
      IconElement2 hitItem = null;
      Iterator itemIterator = this.lineTypeItems.iterator();

      while(itemIterator.hasNext()) {
         IconElement2 item = (IconElement2)itemIterator.next();
         if (item.ptInElement(ptx, pty, offsetx, offsety)) {
            hitItem = item;
            break;
         }
      }

      return hitItem;
   }

   @Override
   public final boolean ptInElement(int ptx, int pty, int offsetx, int offsety) {
      return super.ptInElement(ptx, pty, offsetx, offsety);
   }

   @Override
   public final boolean isNeedOptAnchor() {
      return false;
   }

   @Override
   public final int getGroupingFlag() {
      return 0;
   }

   @Override
   public final int getBottom() {
      return this.y + this.height;
   }

   @Override
   public final int getRight() {
      return this.x + this.width;
   }

   @Override
   public final boolean isLinkable() {
      return false;
   }

   @Override
   public final int getPrimaryType() {
      return 2;
   }

   @Override
   public final int getSecondrayType() {
      return -1;
   }

   @Override
   public final boolean isSystemElement() {
      return true;
   }

   // stacks the items below the title bar; the element grows by 33 per item
   private void layoutItems() {
      // Width and height are reset on every call, so repeated calls from setX and setY do not keep
      // growing the panel.
      this.width = 40;
      this.height = 30;

      int itemLeft;
      // Height grows by 33 after each item is placed. With eight items, they sit at y+30, y+63 …
      // y+261, and the final height is 30 + 8 × 33 = 294.
      for(Iterator itemIterator = this.lineTypeItems.iterator(); itemIterator.hasNext(); this.height += 33) {
         IconElement2 item = (IconElement2)itemIterator.next();
         // (40 - 18) / 2 = 11, and the shift of 3 puts every icon at x + 8.
         itemLeft = (this.width - 18) / 2;
         item.setX(this.x + itemLeft - 3);
         item.setY(this.y + this.height);
      }

   }

   @Override
   public final void setX(int x) {
      // Zero and negative positions become 0 before the relayout.
      if (x <= 0) {
         x = 0;
      }

      super.setX(x);
      this.layoutItems();
   }

   @Override
   public final void setY(int y) {
      if (y <= 0) {
         y = 0;
      }

      super.setY(y);
      this.layoutItems();
   }
}
