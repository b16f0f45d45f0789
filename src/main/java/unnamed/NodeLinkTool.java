package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Edit state for dragging one end of an existing link onto another node. When hitArea is 1 the
 * from-node stays fixed and the to-end moves; any other value keeps the to-node fixed and moves
 * the from-end.
 */
public final class NodeLinkTool implements IOptState{
   private GraphMouseHandler2 editor = null;
   private AbstractLinkElement link = null;
   private int hitArea = -1;
   private Point rubberStart = null;
   private Point rubberEnd = null;
   private FlowNode targetNode = null;
   private ValueHolder hitOptions = new ValueHolder();

   public NodeLinkTool(GraphMouseHandler2 paramGraphMouseHandler2){
     this.editor = paramGraphMouseHandler2;
   }
   public final void mouseMoved(Object paramObject, MouseEvent paramMouseEvent){
   }
   public final void mouseClicked(Object paramObject, MouseEvent paramMouseEvent){
   }
   public final void mousePressed(Object paramObject, MouseEvent paramMouseEvent){
     this.link = (AbstractLinkElement)paramObject;
     Point localObject = paramMouseEvent.getPoint();
     // The hit area is read once on press, and both drag and release rely on it to pick the moving
     // end.
     this.hitArea = this.link.hitTestArea(((Point)localObject).x, ((Point)localObject).y, this.hitOptions);
   }
   public final void mouseReleased(Object paramObject, MouseEvent paramMouseEvent) {
		int i = 0;
		// Nothing is redirected unless the last drag step left a valid node under the cursor.
		if (this.targetNode != null) {
			if (this.hitArea == 1){
				i = 0; 
			}else{
				i = 1;
			}
			if (i == 0) {
				// The from-node stays fixed and targetNode becomes the new to-node, so the final
				// false argument redirects the to-end.
				if (this.editor.canLink(this.link.getFromNode(), this.targetNode)) {
					this.editor.notifyRedirectLink(this.link, this.targetNode, false);
				}
			} else if (this.editor.canLink(this.targetNode, this.link.getToNode())) {
				this.editor.notifyRedirectLink(this.link, this.targetNode, true);
			}
		}
		// The state is reset whether or not a redirect happened, which returns the editor to its
		// default state.
		reset();
		// The rubber line was drawn straight onto the panel's Graphics, so a full repaint is what
		// erases it.
		this.editor.graph.repaint();
   }

   public final void rightMouseReleased(Object paramObject,
                                        MouseEvent paramMouseEvent){
   }
   public final void mouseEntered(Object paramObject, MouseEvent paramMouseEvent){
   }
   public final void mouseExited(Object paramObject, MouseEvent paramMouseEvent){
   }
   public final void reset(){
     this.editor.currentState = this.editor.defaultState;
     this.targetNode = null;
     this.rubberStart = null;
     this.rubberEnd = null;
   }
   public final void resetRubber(){
   }
   public final void mouseDragged(Object paramObject, MouseEvent paramMouseEvent){
	   Point localPoint2 = paramMouseEvent.getPoint();
		FlowNode localObject1 = null;
		if (this.hitArea == 1){
			localObject1 = this.link.getFromNode();
		}
		else{
			localObject1 = this.link.getToNode();
		}
		ExGraphPanel localExGraphPanel = this.editor.graph;
		GraphModel localGraphModel = localExGraphPanel.getActiveModel();
		Point localPoint1 = new Point(localObject1.getCenterX(), localObject1.getCenterY());
		Point localPoint3 = localPoint2;
		DiagramElement localobject2 = localGraphModel.findAt(localPoint2.x, localPoint2.y);
		// Cleared on every drag step, so releasing over empty space or an unsuitable element
		// redirects nothing.
		this.targetNode = null;
		// Only elements of primary type 0 are cast to FlowNode below. The fixed node is excluded
		// so a link cannot be dropped onto its own other end.
		if ((localobject2 != null) && (localobject2.getPrimaryType() == 0) && (localobject2 != localObject1)
				&& (localobject2.isLinkable())){
			this.targetNode = ((FlowNode)localobject2);
			localPoint3 = new Point(((FlowNode)this.targetNode).getCenterX(), ((FlowNode)this.targetNode).getCenterY());
		}
		// Clips the line to the fixed node's border so it starts at its edge, not its center.
		Point localPoint4 = Geometry.calcPointOfIntersectionRect(localPoint1, localPoint3, localObject1.getBoundsRect());
		if ((this.targetNode != null) && (((FlowNode)this.targetNode).isLinkable())){
			localPoint3 = Geometry.calcPointOfIntersectionRect(localPoint1, localPoint3, this.targetNode.getBoundsRect());
			// If the line does not meet the target's border, it falls back to the raw cursor
			// point.
			if (localPoint3 == null){
				localPoint3 = localPoint2;
			}
		}
		Graphics localObject2 = localExGraphPanel.getGraphics();
		Color localColor = localExGraphPanel.getBackground();
		// The first drag step has no previous segment to erase, so the flag is false until
		// rubberStart has been set once.
		RubberTool.drawSolidRubberLine((Graphics) localObject2, this.rubberStart != null, localColor, this.rubberStart,
				this.rubberEnd, localPoint4, localPoint3, 1);
		this.rubberStart = localPoint4;
		this.rubberEnd = localPoint3;
}
}
