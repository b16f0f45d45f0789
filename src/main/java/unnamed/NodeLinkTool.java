/*
 * A graph-editing state for moving one end of an existing link to another node. mousePressed
 * records the link and which end was hit. mouseDragged picks a linkable node under the cursor and
 * draws a rubber line from the fixed node's boundary. mouseReleased asks the editor whether the
 * new pairing may link, reports the redirect, and returns the editor to its default state. Calls
 * are expected in press, drag, release order, since drag and release use the link set on press.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.common.RubberTool;
import com.vellelia.myerp.common.geometry.Geometry;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

public final class NodeLinkTool implements IOptState{
   private GraphMouseHandler2 editor = null;
   private AbstractLinkElement link = null;
   private int hitArea = -1;
   private Point rubberStart = null;
   private Point rubberEnd = null;
   private FlowNode targetNode = null;
   private ValueHolder hitOptions = new ValueHolder();

   public NodeLinkTool(GraphMouseHandler2 editor){
     this.editor = editor;
   }
   public final void mouseMoved(Object node, MouseEvent e){
   }
   public final void mouseClicked(Object node, MouseEvent e){
   }
   public final void mousePressed(Object node, MouseEvent e){
     this.link = (AbstractLinkElement)node;
     Point point = e.getPoint();
     // hitArea 1 means the from-node stays fixed and the to end moves; any other value fixes the
     // to-node.
     this.hitArea = this.link.hitTestArea(point.x, point.y, this.hitOptions);
   }
   public final void mouseReleased(Object node, MouseEvent e) {
		int fixedEnd = 0;
		if (this.targetNode != null) {
			// Fixed from-node: check from→target and redirect with false; fixed to-node: check
			// target→to and redirect with true.
			if (this.hitArea == 1){
				fixedEnd = 0; 
			}else{
				fixedEnd = 1;
			}
			if (fixedEnd == 0) {
				if (this.editor.canLink(this.link.getFromNode(), this.targetNode)) {
					this.editor.notifyRedirectLink(this.link, this.targetNode, false);
				}
			} else if (this.editor.canLink(this.targetNode, this.link.getToNode())) {
				this.editor.notifyRedirectLink(this.link, this.targetNode, true);
			}
		}
		reset();
		// Repainting the whole graph after reset draws over the last rubber line.
		this.editor.graph.repaint();
   }

   public final void rightMouseReleased(Object node,
                                        MouseEvent e){
   }
   public final void mouseEntered(Object node, MouseEvent e){
   }
   public final void mouseExited(Object node, MouseEvent e){
   }
   public final void reset(){
     // Clearing the rubber points makes the next drag start with no previous line.
     this.editor.currentState = this.editor.defaultState;
     this.targetNode = null;
     this.rubberStart = null;
     this.rubberEnd = null;
   }
   public final void resetRubber(){
   }
   public final void mouseDragged(Object node, MouseEvent e){
	   Point mousePoint = e.getPoint();
		FlowNode fixedNode = null;
		if (this.hitArea == 1){
			fixedNode = this.link.getFromNode();
		}
		else{
			fixedNode = this.link.getToNode();
		}
		ExGraphPanel graph = this.editor.graph;
		GraphModel model = graph.getActiveModel();
		Point fixedCenter = new Point(fixedNode.getCenterX(), fixedNode.getCenterY());
		Point endPoint = mousePoint;
		DiagramElement hitElement = model.findAt(mousePoint.x, mousePoint.y);
		this.targetNode = null;
		// Only elements of primary type 0 are treated as FlowNodes, and the fixed node itself is
		// never a target.
		if ((hitElement != null) && (hitElement.getPrimaryType() == 0) && (hitElement != fixedNode)
				&& (hitElement.isLinkable())){
			this.targetNode = ((FlowNode)hitElement);
			endPoint = new Point(this.targetNode.getCenterX(), this.targetNode.getCenterY());
		}
		// The line is clipped to the fixed node's boundary so it starts at its edge, not its
		// center.
		Point startPoint = Geometry.calcPointOfIntersectionRect(fixedCenter, endPoint, fixedNode.getBoundsRect());
		if ((this.targetNode != null) && (this.targetNode.isLinkable())){
			endPoint = Geometry.calcPointOfIntersectionRect(fixedCenter, endPoint, this.targetNode.getBoundsRect());
			// When no intersection with the target's bounds is found, the line ends at the mouse
			// point.
			if (endPoint == null){
				endPoint = mousePoint;
			}
		}
		Graphics graphics = graph.getGraphics();
		Color background = graph.getBackground();
		// The previous segment and whether one exists are passed so the tool can replace it with
		// the new segment.
		RubberTool.drawSolidRubberLine(graphics, this.rubberStart != null, background, this.rubberStart,
				this.rubberEnd, startPoint, endPoint, 1);
		this.rubberStart = startPoint;
		this.rubberEnd = endPoint;
}
}
