/*
 * Turns a designer link line into a transition's stored line description and records a position
 * for it. save matches the line's runtime class to one WF line shape and copies its direction or
 * type; a plain LinkLine is walked as a split tree into nested WFBrokenLine records. savePosition
 * stores either the first bend point or the midpoint between the two nodes' centres as an "x,y"
 * string.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;
import com.vellelia.myerp.workflow.model.attribute.line.WFLine;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape1;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape2;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape3;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape4;

import unnamed.LinkElement;
import unnamed.LinkLine;
import unnamed.CurvedLinkLine;
import unnamed.ElbowLinkLine;
import unnamed.FlowNode;
import unnamed.CubicLinkLine;
import unnamed.CuspLinkLine;

public class LineSaveUtil {
	public static void save(ILinkLine line, Transition transition) {
		WFLine wfLine = null;
		// Reset first so that only a LinkLine which actually has splits ends up marked broken.
		transition.setBrokenLine(false);
		
		if (line instanceof LinkLine) {
			LinkLine linkLine = (LinkLine) line;
			WFBrokenLine brokenLine = new WFBrokenLine();
			saveBrokenLine(linkLine, brokenLine);
			transition.setBrokenLine(linkLine.hasChildren());
			wfLine = brokenLine;
		} else if (line instanceof CurvedLinkLine) {
			CurvedLinkLine curvedLine = (CurvedLinkLine) line;
			WFLineShape1 shapeLine1 = new WFLineShape1();
			shapeLine1.setDirect(curvedLine.lineType);
			wfLine = shapeLine1;
		} else if (line instanceof ElbowLinkLine) {
			ElbowLinkLine elbowLine = (ElbowLinkLine) line;
			WFLineShape2 shapeLine2 = new WFLineShape2();
			shapeLine2.setDirect(elbowLine.direction);
			wfLine = shapeLine2;
		} else if (line instanceof CuspLinkLine) {
			CuspLinkLine cuspLine = (CuspLinkLine) line;
			WFLineShape3 shapeLine3 = new WFLineShape3();
			shapeLine3.setDirect(cuspLine.direction);
			wfLine = shapeLine3;
		} else if (line instanceof CubicLinkLine) {
			WFLineShape4 shapeLine4 = new WFLineShape4();
			// 没有属性
			wfLine = shapeLine4;
		}
		
		// A line of any unmatched type leaves wfLine null, and that null is stored on the
		// transition.
		transition.setLine(wfLine);
	}
	
	public static void savePosition(LinkElement linkElement, Transition transition) {
		ILinkLine rootLine = linkElement.getRootLine();
		String position = "";
		if (rootLine instanceof LinkLine) {
			LinkLine rootLineOld = (LinkLine) rootLine;
			if (rootLineOld.hasChildren()) {
				// The bend point is the end of the root's left child, the same point
				// saveBrokenLine stores as x and y.
				position = new StringBuilder().append(rootLineOld.leftChild.endX).append(",").append(rootLineOld.leftChild.endY).toString();
			}
		}
		// This fallback runs when the root line is not a LinkLine or has no bend. Example: a
		// from-node at (0,0) and a to-node at (200,100), both sized 100x40, have centres (50,20)
		// and (250,120); the sums are 300 and 140, and halving them gives "150,70".
		if (position == null || position.isEmpty()) {
			FlowNode fromGraphNode = linkElement.getFromNode();
			FlowNode toGraphNode = linkElement.getToNode();
			int xPos = fromGraphNode.getX() + (fromGraphNode.getWidth() >> 1) + toGraphNode.getX() + (toGraphNode.getWidth() >> 1);
			int yPos = fromGraphNode.getY() + (fromGraphNode.getHeight() >> 1) + toGraphNode.getY() + (toGraphNode.getHeight() >> 1);
			position = (xPos >> 1) + "," + (yPos >> 1);
		}
		transition.setPosition(position);
	}
	
	
	private static void saveBrokenLine(LinkLine linkLine, WFBrokenLine brokenLine) {
		// Each split stores its bend as the left child's end point, recurses into the left child
		// with a fresh first record, and continues down the right child with a fresh second
		// record. The final second record is never marked broken here, which is where
		// LineLoadUtil's loop stops.
		while (linkLine.hasChildren()) {
			brokenLine.setBroken(true);
			brokenLine.setX(linkLine.leftChild.endX);
			brokenLine.setY(linkLine.leftChild.endY);

			WFBrokenLine firstBrokenLine = new WFBrokenLine();
			brokenLine.setFirst(firstBrokenLine);
			saveBrokenLine(linkLine.leftChild, firstBrokenLine);
			WFBrokenLine secondBrokenLine = new WFBrokenLine();
			brokenLine.setSecond(secondBrokenLine);
			linkLine = linkLine.rightChild;
			brokenLine = secondBrokenLine;
		}
	}
}
