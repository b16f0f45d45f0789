/*
 * Rebuilds a transition's drawable link line from its stored shape description. loadLine picks a
 * concrete line class by the transition's LineShape and copies its direction or type. For broken
 * lines, loadBrokenLine replays the stored bend points as a tree of splits, which is the inverse
 * of LineSaveUtil.saveBrokenLine.
 */
package com.vellelia.myerp.workflow.archiver.workflow;

import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.attribute.line.WFBrokenLine;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape1;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape2;
import com.vellelia.myerp.workflow.model.attribute.line.WFLineShape3;
import com.vellelia.myerp.workflow.model.enums.LineShape;

import unnamed.LinkLine;
import unnamed.CurvedLinkLine;
import unnamed.ElbowLinkLine;
import unnamed.CubicLinkLine;
import unnamed.CuspLinkLine;

public class LineLoadUtil {
	public static ILinkLine loadLine(Transition transition) {
		ILinkLine line = null;
		LineShape lineShape = transition.getLineShape();
		// A shape with no case here falls to default, and the method returns null.
		switch (lineShape) {
		case BorkenLine: {
			LinkLine linkLine = new LinkLine();
			WFBrokenLine brokenLine = (WFBrokenLine) transition.getLine();
			loadBrokenLine(linkLine, brokenLine);
			line = linkLine;
			break;
		}
		case LineShape1: {
			CurvedLinkLine curvedLine = new CurvedLinkLine();
			WFLineShape1 shapeLine1 = (WFLineShape1) transition.getLine();
			curvedLine.lineType = shapeLine1.getDirect();
			line = curvedLine;
			break;
		}
		case LineShape2: {
			ElbowLinkLine elbowLine = new ElbowLinkLine();
			WFLineShape2 shapeLine2 = (WFLineShape2) transition.getLine();
			elbowLine.direction = shapeLine2.getDirect();
			line = elbowLine;
			break;
		}
		case LineShape3: {
			CuspLinkLine cuspLine = new CuspLinkLine();
			WFLineShape3 shapeLine3 = (WFLineShape3) transition.getLine();
			cuspLine.direction = shapeLine3.getDirect();
			line = cuspLine;
			break;
		}
		case LineShape4: {
			CubicLinkLine cubicLink = new CubicLinkLine();
			transition.getLine();
			// 没有属性
			line = cubicLink;
			break;
		}

		default:
			break;
		}

		return line;
	}

	private static void loadBrokenLine(LinkLine linkLine, WFBrokenLine brokenLine) {
		// Each stored level with isBroken true splits the current line at its point. The left half
		// is rebuilt recursively from getFirst, while the right half continues in this loop from
		// getSecond. For example, with two bends stored as broken(x1,y1) whose second is
		// broken(x2,y2), the loop splits at the first point, then splits the right child at the
		// second.
		while (brokenLine.isBroken()) {
			linkLine.split(brokenLine.getX(), brokenLine.getY());
			LinkLine leftLinkLine = linkLine.leftChild;
			WFBrokenLine leftBrokenLine = brokenLine.getFirst();
			if (leftBrokenLine != null) {
				loadBrokenLine(leftLinkLine, leftBrokenLine);
			}
			LinkLine rightLinkLine = linkLine.rightChild;
			WFBrokenLine rightBrokenLine = brokenLine.getSecond();
			if (rightBrokenLine == null) {
				break;
			}
			linkLine = rightLinkLine;
			brokenLine = rightBrokenLine;
		}
	}
}
