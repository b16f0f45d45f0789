/*
 * A link element with one property, MapRelationKey, which starts as null, and a secondary type of
 * 3. Its anchor calculation and hover drawing do nothing. It reports zero for bottom, right and
 * grouping flag, and it is neither a system element nor editable in place.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;

import java.awt.Graphics;

public final class MapRelationElement extends AbstractLinkElement {
   public MapRelationElement(IElementClientSite site) {
      super(site);
      this.initProperties(new Object[][]{{"MapRelationKey", null}});
   }

   public final int getSecondrayType() {
      return 3;
   }

   public final void calcAnchor() {
   }

   public final boolean isSystemElement() {
      return false;
   }

   public final void drawHover(Graphics graphics, boolean hovered, IElementDrawAspect aspect, int x, int y) {
   }

   public final int getBottom() {
      return 0;
   }

   public final int getRight() {
      return 0;
   }

   public final boolean isInplaceEditable() {
      return false;
   }

   public final int getGroupingFlag() {
      return 0;
   }
}
