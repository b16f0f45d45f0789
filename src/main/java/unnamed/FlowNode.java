/*
 * Base for the nodes of a flow diagram. Each node keeps its bounds from DiagramElement, a list of
 * child nodes, and two ordered lists of link elements, one for incoming and one for outgoing
 * links. Links are added and removed one at a time. The node drives them by calling layout or
 * calcAnchor on every link in both lists, inputs first. Drawing the node body is left to
 * subclasses; the base draws only selection handles and an optional soft border shadow, and one
 * bit of markFlag records the run mark.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.common.datatype.ColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class FlowNode extends DiagramElement {
   public static int DEFAULT_WIDTH = 80;
   public static int DEFAULT_HEIGHT = 40;
   public static final float STROKE_SIZE = 1.0F;
   public static final int SHADOW_WIDTH = 3;
   /**
    * Child nodes; created empty in the constructor, but the setter can replace the list with any
    * other, including null.
    */
   private ArrayList subNodeList = null;
   public static final int RUN = 1;
   /**
    * Bit set in which only bit 1 (RUN) is changed, by setRunMark; other bits are left as they are.
    */
   private int markFlag = 0;
   public static Image RUN_IMAGE = null;
   private LinkedList inputLinks = new LinkedList();
   private LinkedList outputLinks = new LinkedList();

   public FlowNode(IElementClientSite site) {
      super(site);
      this.subNodeList = new ArrayList();
      this.initProperties(new Object[][]{{"description", ""}});
   }

   public ArrayList getSubNodeList() {
      return this.subNodeList;
   }

   public void setSubNodeList(ArrayList subNodeList) {
      this.subNodeList = subNodeList;
   }

   /**
    * Null nodes are ignored; the same node can be added twice because the list does not check for
    * duplicates.
    */
   public void addSubNode(FlowNode node) {
      if (node != null) {
         this.subNodeList.add(node);
      }

   }

   public void clearSubNodeList() {
      if (this.subNodeList != null) {
         this.subNodeList.clear();
      }

   }

   public int getPrimaryType() {
      return 0;
   }

   public void draw(Graphics graphics, boolean selected, boolean focused, IElementDrawAspect aspect, int offsetX, int offsetY) {
   }

   /**
    * Handles are drawn only when selected, placed on the node rectangle shifted by the offset: a
    * node at (20,30) with offset (5,5) gets handles around (25,35).
    */
   public void drawSelectFrame(Graphics graphics, boolean selected, boolean focused, IElementDrawAspect aspect, int offsetX, int offsetY) {
      int left = this.x + offsetX;
      int top = this.y + offsetY;
      if (selected) {
         SelectionHandles rectTracker = aspect.getRectTracker();
         rectTracker.updateHandles(left, top, this.width, this.height);
         aspect.getComponent();
         rectTracker.paint(graphics, selected, focused);
      }

   }

   public void paintBorderShadow(Graphics2D g, Shape shape) {
      byte maxWidth = 6;
      Stroke oldStroke = g.getStroke();

      // draw strokes from wide to narrow, fading from white to the shadow color
      for(int strokeWidth = maxWidth; strokeWidth >= 2; strokeWidth -= 2) {
         // Blend weight of the shadow color: widths 6, 4 and 2 give 0, 0.4 and 0.8, so the widest
         // stroke is plain white and each narrower stroke drawn on top is darker.
         float ratio = (float)(maxWidth - strokeWidth) / (float)(maxWidth - 1);
         Color shadowColor = ColorUtil.parseColor("c6,c6,c6");
         Color background = Color.WHITE;
         float inverse = 1.0F - ratio;
         float[] shadowComponents = shadowColor.getComponents((float[])null);
         float[] backgroundComponents = background.getComponents((float[])null);

         for(int i = 0; i < shadowComponents.length; ++i) {
            // Mixes every component, alpha included, between the shadow color and white by that
            // weight.
            shadowComponents[i] = shadowComponents[i] * ratio + backgroundComponents[i] * inverse;
         }

         g.setColor(new Color(shadowComponents[0], shadowComponents[1], shadowComponents[2], shadowComponents[3]));
         BasicStroke stroke = new BasicStroke((float)strokeWidth);
         g.setStroke(stroke);
         g.draw(shape);
      }

      // Only the stroke is restored; the graphics color stays at the last shadow shade.
      g.setStroke(oldStroke);
   }

   public LinkedList getInputLinkList() {
      return this.inputLinks;
   }

   public LinkedList getOutputLinkList() {
      return this.outputLinks;
   }

   public int getInputLinkListCount() {
      return this.inputLinks.size();
   }

   public int getOutputLinkListCount() {
      return this.outputLinks.size();
   }

   public void addInputLine(AbstractLinkElement link) {
      this.inputLinks.add(link);
   }

   public void removeInputLink(AbstractLinkElement link) {
      this.inputLinks.remove(link);
   }

   public boolean isInputLinkEmpty() {
      return this.inputLinks == null ? true : this.inputLinks.isEmpty();
   }

   public void addOutputLink(AbstractLinkElement link) {
      this.outputLinks.add(link);
   }

   public void removeOutputLink(AbstractLinkElement link) {
      this.outputLinks.remove(link);
   }

   public boolean isOutputLinkEmpty() {
      return this.outputLinks == null ? true : this.outputLinks.isEmpty();
   }

   /**
    * A null list yields a null iterator, not an empty one.
    */
   public Iterator inputIterator() {
      return this.inputLinks != null ? this.inputLinks.iterator() : null;
   }

   /**
    * Shallow copy: the same link objects in a new list, so a caller can walk it while links are
    * added to or removed from this node.
    */
   public LinkedList cloneInput() {
      LinkedList list = new LinkedList();
      if (this.inputLinks != null) {
         list.addAll(this.inputLinks);
      }

      return list;
   }

   public Iterator outputIterator() {
      return this.outputLinks != null ? this.outputLinks.iterator() : null;
   }

   public LinkedList cloneOutput() {
      LinkedList list = new LinkedList();
      if (this.outputLinks != null) {
         list.addAll(this.outputLinks);
      }

      return list;
   }

   /**
    * Half the width by right shift, rounding down: x 10 and width 81 give 50.
    */
   public int getCenterX() {
      return this.x + (this.width >> 1);
   }

   public int getCenterY() {
      return this.y + (this.height >> 1);
   }

   public void layoutLinks() {
      if (this.inputLinks != null) {
         Iterator inputs = this.inputLinks.iterator();

         while(inputs.hasNext()) {
            AbstractLinkElement link;
            (link = (AbstractLinkElement)inputs.next()).layout();
         }
      }

      if (this.outputLinks != null) {
         Iterator outputs = this.outputLinks.iterator();

         while(outputs.hasNext()) {
            AbstractLinkElement link;
            (link = (AbstractLinkElement)outputs.next()).layout();
         }
      }

   }

   public Rectangle getBoundsRect() {
      return new Rectangle(this.x, this.y, this.width, this.height);
   }

   /**
    * Returns the first outgoing link whose target is this exact node object and whose key matches
    * ignoring case, or null; a null key throws NullPointerException once a link to toNode is
    * reached.
    */
   public AbstractLinkElement findLink(FlowNode toNode, String key) {
      Iterator outputs = this.outputLinks.iterator();

      AbstractLinkElement link;
      do {
         if (!outputs.hasNext()) {
            return null;
         }

         link = (AbstractLinkElement)outputs.next();
      } while(link.getToNode() != toNode || !key.equalsIgnoreCase(link.getKey()));

      return link;
   }

   public int getBottom() {
      return this.y + this.height;
   }

   /**
    * One past the right edge, like getBottom: x 10 and width 80 give 90.
    */
   public int getRight() {
      return this.x + this.width;
   }

   public boolean isNeedOptAnchor() {
      return true;
   }

   public boolean isLinkable() {
      return true;
   }

   public void calcLinkAnchor() {
      Iterator links;
      if (this.inputLinks != null) {
         links = this.inputLinks.iterator();

         while(links.hasNext()) {
            AbstractLinkElement link;
            (link = (AbstractLinkElement)links.next()).calcAnchor();
         }
      }

      if (this.outputLinks != null) {
         links = this.outputLinks.iterator();

         while(links.hasNext()) {
            AbstractLinkElement link;
            (link = (AbstractLinkElement)links.next()).calcAnchor();
         }
      }

   }

   public void setRunMark(boolean running) {
      if (running) {
         this.markFlag |= 1;
      } else {
         // -2 has every bit set except the lowest, so only the RUN bit is cleared.
         this.markFlag &= -2;
      }
   }

   public int getMarkFlag() {
      return this.markFlag;
   }
}
