/*
 * Undoable command that sets a flow node's bounds and puts them back on undo. doCmd must run
 * first, because it saves the node's current bounds in the old fields that undoCmd reads. Both
 * directions pass the bounds to the graph's moveElement, lay out the node's links again, update
 * ResizeHandles and refresh the owner. For nodes whose isSwimLine is true, adjustAttached runs
 * first, so a bordering lane or the chained lanes and their contents follow the change.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;

public final class MoveResizeCommand implements IBaseCmd{
    private GraphScrollPane owner = null;
    private FlowNode node = null;
    /**
     * These four are passed to moveElement and setArea exactly as undoCmd passes the saved bounds,
     * so they act as the node's target bounds.
     */
    private int deltaX = -1;
    private int deltaY = -1;
    private int deltaWidth = -1;
    private int deltaHeight = -1;
    private int oldX = -1;
    private int oldY = -1;
    private int oldWidth = -1;
    private int oldHeight = -1;
    
    public MoveResizeCommand(GraphScrollPane owner, FlowNode node, int deltaX, int deltaY, int deltaWidth, int deltaHeight)
    {
      this.owner = owner;
      this.node = node;
      this.deltaX = deltaX;
      this.deltaY = deltaY;
      this.deltaWidth = deltaWidth;
      this.deltaHeight = deltaHeight;
    }
    
    @Override
    public final boolean doCmd()
    {
      this.oldX = this.node.getX();
      this.oldY = this.node.getY();
      this.oldWidth = this.node.getWidth();
      this.oldHeight = this.node.getHeight();
      
      // This runs before moveElement, so adjustAttached sees the node's position before the
      // change. Each argument is old minus new: moving the top from y=100 to y=90 gives dy=10.
      if (this.node.isSwimLine()) {
        adjustAttached(this.oldX - this.deltaX, this.oldY - this.deltaY, this.oldWidth - this.deltaWidth, this.oldHeight - this.deltaHeight);
      }
      
      this.owner.getGraph().moveElement(this.node, this.deltaX, this.deltaY, this.deltaWidth, this.deltaHeight);
      this.node.layoutLinks();
      

      ResizeHandles.instance.setArea(this.deltaX, this.deltaY, this.deltaWidth, this.deltaHeight);
      
      this.owner.refresh();
      return true;
    }
    
    @Override
    public final boolean undoCmd()
    {
      if (this.node.isSwimLine()) {
        // The differences are current minus saved, the reverse of doCmd's, so the earlier
        // adjustment is undone.
        adjustAttached(this.node.getX() - this.oldX, this.node.getY() - this.oldY, this.node.getWidth() - this.oldWidth, this.node.getHeight() - this.oldHeight);
      }
      
      this.owner.getGraph().moveElement(this.node, this.oldX, this.oldY, this.oldWidth, this.oldHeight);
      this.node.layoutLinks();
      

      ResizeHandles.instance.setArea(this.oldX, this.oldY, this.oldWidth, this.oldHeight);
      
      this.owner.refresh();
      return true;
    }
    
    private void adjustAttached(int dx, int dy, int dw, int dh)
    {
      GraphModel model = this.owner.getModel();
      FlowNode swimLane = this.node;
      FlowNode marginNode = null;
      
      // find the neighbouring swim lane of the same kind directly before this one
      if (swimLane.getSecondrayType() == 16) {
        // For type 16, a candidate's right edge must lie 0 to 3 pixels left of this node's x and
        // the two must overlap vertically. The first match in map iteration order wins.
        Iterator<DiagramElement> elems = model.nodeMap.values().iterator();
        while (elems.hasNext()) {
          FlowNode elem = (FlowNode)elems.next();
          if (elem.getSecondrayType() == 16) {
            if ((elem.getRight() <= swimLane.getX()) && (elem.getRight() >= swimLane.getX() - 3)) {
              if ((elem.getBottom() > swimLane.getY()) && (elem.getY() < swimLane.getBottom())) {
                marginNode = elem;
                break;
              }
            }
          }
        }
      }
      else if (swimLane.getSecondrayType() == 15) {
        // For type 15 the same test runs on the other axis: the bottom edge is 0 to 3 pixels above
        // this node's y, with horizontal overlap.
        Iterator<DiagramElement> elems = model.nodeMap.values().iterator();
        while (elems.hasNext()) {
          FlowNode elem = (FlowNode)elems.next();
          if (elem.getSecondrayType() == 15) {
            if ((elem.getBottom() <= swimLane.getY()) && (elem.getBottom() >= swimLane.getY() - 3)) {
              if ((elem.getRight() > swimLane.getX()) && (elem.getX() < swimLane.getRight())) {
                marginNode = elem;
                break;
              }
            }
          }
        }
      }
      

      // These are the lanes that collectChain links to this node; only the shifting branches below
      // use them.
      ArrayList<DiagramElement> swimNodes = new ArrayList<DiagramElement>();
      this.owner.getModel().collectChain(this.node, swimNodes);
      
      switch (this.node.getSecondrayType()) {
      case 15: 
        // When both dy and dh are nonzero, only the found neighbour's height changes, by -dy
        // (dy=10 shrinks it by 10); with no neighbour nothing changes. Otherwise every chained
        // lane, and the nodes getNonSwimNodes returns for it, moves by -dh: height growing from
        // 200 to 220 gives dh=-20 and moves them 20 down.
        if ((dy != 0) && (dh != 0)) {
          if (marginNode != null) {
            marginNode.setHeight(marginNode.getHeight() - dy);
            return;
          }
        }
        else {
          ArrayList<DiagramElement> adjusted = new ArrayList<DiagramElement>();
          Iterator<DiagramElement> elems = swimNodes.iterator();
          while (elems.hasNext()) {
            DiagramElement elem = elems.next();
            ArrayList<DiagramElement> nodes = this.owner.getModel().getNonSwimNodes(elem);
            Iterator<DiagramElement> niter = nodes.iterator();
            while (niter.hasNext()) {
              DiagramElement nd = niter.next();
              // The adjusted list keeps a node returned for several lanes from being shifted
              // twice. Its link anchors are recomputed after each move.
              if (!adjusted.contains(nd)) {
                adjusted.add(nd);
                nd.setY(nd.getY() - dh);
                ((FlowNode)nd).calcLinkAnchor();
              }
            }
            elem.setY(elem.getY() - dh);
          }
        }
        break;
      
      case 16: 
        // Same rule on the x axis: the neighbour's width changes by -dx, or the chain shifts
        // horizontally by -dw.
        if ((dx != 0) && (dw != 0)) {
          if (marginNode != null) {
            marginNode.setWidth(marginNode.getWidth() - dx);
            return;
          }
        }
        else {
          ArrayList<DiagramElement> adjusted = new ArrayList<DiagramElement>();
          Iterator<DiagramElement> elems = swimNodes.iterator();
          while (elems.hasNext()) {
            DiagramElement elem = elems.next();
            ArrayList<DiagramElement> nodes = this.owner.getModel().getNonSwimNodes(elem);
            Iterator<DiagramElement> niter = nodes.iterator();
            while (niter.hasNext()) {
              DiagramElement nd = niter.next();
              if (!adjusted.contains(nd)) {
                adjusted.add(nd);
                nd.setX(nd.getX() - dw);
                ((FlowNode)nd).calcLinkAnchor();
              }
            }
            elem.setX(elem.getX() - dw);
          }
        }
        break;
      }
    }
}
