/*
 * Undoable command that sizes or aligns the selected flow nodes to match a reference node. doCmd
 * saves every selected node's bounds in selection order, applies the chosen mode, relays each
 * node's links and refreshes the container. undoCmd walks the selection and the saved bounds
 * together to restore them. It therefore needs a prior doCmd and the same selection list in the
 * same order.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class ResizeBoundsCmd implements IBaseCmd {
   private GraphScrollPane container = null;
   private List selected = null;
   private FlowNode reference = null;
   /**
    * Modes: 0 copies width and height, 1 width, 2 height; 3 aligns left edges, 4 top edges, 5
    * right edges, 6 bottom edges. Any other value moves nothing but still relays links and
    * refreshes.
    */
   private int mode = -1;
   private List oldBounds = null;

   public ResizeBoundsCmd(GraphScrollPane container, List selected, FlowNode reference, int mode) {
      this.container = container;
      this.selected = selected;
      this.reference = reference;
      this.mode = mode;
   }

   public final boolean doCmd() {
      // A fresh list on each doCmd, so a redo after undo records the bounds current at that time.
      this.oldBounds = new LinkedList();

      Iterator i;
      FlowNode elt;
      for(i = this.selected.iterator(); i.hasNext(); this.oldBounds.add(new Rectangle(elt.getX(), elt.getY(), elt.getWidth(), elt.getHeight()))) {
         elt = (FlowNode)i.next();
      }

      int x = this.reference.getX();
      int y = this.reference.getY();
      int w = this.reference.getWidth();
      int h = this.reference.getHeight();

      // The loop update relays a node's links right after that node changes, so its links follow
      // the new bounds.
      for(i = this.selected.iterator(); i.hasNext(); elt.layoutLinks()) {
         elt = (FlowNode)i.next();
         switch(this.mode) {
         case 0:
            elt.setWidth(w);
            elt.setHeight(h);
            break;
         case 1:
            elt.setWidth(w);
            break;
         case 2:
            elt.setHeight(h);
            break;
         case 3:
            elt.setX(x);
            break;
         case 4:
            elt.setY(y);
            break;
         case 5:
            // Right edges meet: with reference x 100 and width 80 the edge is at 180, so a node 50
            // wide moves to x 130.
            elt.setX(x + w - elt.getWidth());
            break;
         case 6:
            elt.setY(y + h - elt.getHeight());
         }
      }

      this.container.refresh();
      return true;
   }

   public final boolean undoCmd() {
      Iterator boundsIter = this.oldBounds.iterator();

      Iterator i;
      Rectangle rt;
      FlowNode elt;
      for(i = this.selected.iterator(); i.hasNext(); elt.layoutLinks()) {
         elt = (FlowNode)i.next();
         rt = (Rectangle)boundsIter.next();
         // setBounds restores position and size together from the rectangle saved for the node at
         // the same position in the selection.
         elt.setBounds(rt.x, rt.y, rt.width, rt.height);
      }

      this.container.refresh();
      return true;
   }
}
