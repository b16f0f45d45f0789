/*
 * Models a connector from one FlowNode to another that can be bent by splitting it into two child
 * LinkLines. The left child runs from the begin point to the bend and the right child from the
 * bend to the end. Each segment caches its midpoint, three 7-by-7 handles and its arrowhead
 * corners in updateGeometry. The bend is stored only as leftChild's end point. Drawing, hit tests,
 * point tests and bounds recurse into the children of a split line.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.exgraph.base.ILinkLine;
import com.vellelia.myerp.common.geometry.Geometry;
import com.vellelia.myerp.common.geometry.PointPair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

public final class LinkLine
implements ILinkLine {

	/**
	 * These stay at -1 and the handles stay empty for a line built with the public constructor
	 * until calcAnchor sets them.
	 */
	private int beginX = -1;
	private int beginY = -1;
	public int endX = -1;
	public int endY = -1;
	private int arrowX1 = -1;
	private int arrowY1 = -1;
	private int arrowX2 = -1;
	private int arrowY2 = -1;
	public int midX = -1;
	public int midY = -1;
	private Rectangle beginHandle = new Rectangle(0, 0, 0, 0);
	private Rectangle endHandle = new Rectangle(0, 0, 0, 0);
	private Rectangle midHandle = new Rectangle(0, 0, 0, 0);

	/**
	 * split sets both children and unsplit clears both; the recursive methods test leftChild and
	 * then use rightChild as well.
	 */
	public LinkLine leftChild = null;
	public LinkLine rightChild = null;

	private int transitionType = 0;
	private boolean arrowVisible = true;

	private LinkLine(int bX, int bY, int eX, int eY) {
		this.beginX = bX;
		this.beginY = bY;
		this.endX = eX;
		this.endY = eY;
		this.updateGeometry();
	}

	/**
	 * After the geometry is recomputed, re-splitting at the left child's current end keeps the
	 * bend in place while both children follow the new endpoints.
	 */
	private void updateCoords(int bX, int bY, int eX, int eY) {
		this.beginX = bX;
		this.beginY = bY;
		this.endX = eX;
		this.endY = eY;

		this.updateGeometry();
		if (this.hasChildren()) {
			this.split(this.leftChild.endX, this.leftChild.endY);
		}
	}

	@Override
	public final void setTransitionFunctionType(int type) {
		// Walks down the chain of right children in a loop and recurses into each left child, so
		// every segment in the tree gets the type.
		LinkLine c = this;
		while (true) {
			c.transitionType = type;
			if (!c.hasChildren()) {
				break;
			}
			c.leftChild.setTransitionFunctionType(type);
			c = c.rightChild;
		}
	}

	private void updateGeometry() {
		// Addition binds tighter than >>, so this is (begin+end)/2 rounded down; e.g. begin
		// (10,20) and end (30,41) give mid (20,30).
		this.midX = this.beginX + this.endX >> 1;
		this.midY = this.beginY + this.endY >> 1;
		this.beginHandle.setBounds(this.beginX - 3, this.beginY - 3, 7, 7);
		this.endHandle.setBounds(this.endX - 3, this.endY - 3, 7, 7);
		this.midHandle.setBounds(this.midX - 3, this.midY - 3, 7, 7);
		PointPair pair = Geometry.calcArrow(this.beginX, this.beginY, this.endX, this.endY, 10, 5);
		int eX = pair.firstPoint.x;
		int eY = pair.firstPoint.y;
		int iX = pair.secondPoint.x;
		int iY = pair.secondPoint.y;
		this.arrowX1 = eX;
		this.arrowY1 = eY;
		this.arrowX2 = iX;
		this.arrowY2 = iY;
	}

	public LinkLine() {
	}

	@Override
	public final void calcAnchor(FlowNode from, FlowNode to) {
		// A bent line clips its ends toward the bend instead of aiming at the other node's center.
		if (this.hasChildren()) {
			this.calcEndpoints(from, to, this.leftChild.endX, this.leftChild.endY, this.leftChild.endX,
					this.leftChild.endY);
			this.split(this.leftChild.endX, this.leftChild.endY);
		} else {
			this.calcEndpoints(from, to, to.getCenterX(), to.getCenterY(), from.getCenterX(), from.getCenterY());
		}
	}

	private void calcEndpoints(FlowNode from, FlowNode to, int aimX, int aimY, int aimX1, int aimY1) {
		Rectangle rect1 = from.getBoundsRect();
		Rectangle rect2 = to.getBoundsRect();
		Point center = new Point(from.getCenterX(), from.getCenterY());
		Point beginPt = new Point(aimX, aimY);
		// The begin point is where the segment from the source center toward the aim point crosses
		// the source bounds; when no crossing is found, the center is used.
		beginPt = Geometry.calcPointOfIntersectionRect(center, beginPt, rect1, 0);
		if (beginPt == null) {
			beginPt = center;
		}
		Point endPt = new Point(aimX1, aimY1);
		Point center2 = new Point(to.getCenterX(), to.getCenterY());
		// Likewise the end is taken on the target bounds, or at the target center when no crossing
		// is found.
		endPt = Geometry.calcPointOfIntersectionRect(endPt, center2, rect2, 2);
		if (endPt == null) {
			endPt = center2;
		}
		this.updateCoords(beginPt.x, beginPt.y, endPt.x, endPt.y);
	}

	@Override
	public final void draw(Graphics graphics, boolean isSelected, boolean showLabel, IElementDrawAspect drawAspect,
			String text) {

		// Only leaf segments stroke pixels; a split line delegates to its children with empty text
		// and then draws its own text once below.
		if (this.leftChild == null) {
			Stroke old = ((Graphics2D) graphics).getStroke();
			Stroke newStroke = new BasicStroke(1.0F);
			((Graphics2D) graphics).setStroke(newStroke);

			if (this.transitionType == 1) {
				// Type 1 and type 2 differ only in the dash pattern.
				newStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 3.5F, SIGNAL_STROKE_CUT, 0.0F);
				((Graphics2D) graphics).setStroke(newStroke);
			} else if (this.transitionType == 2) {
				newStroke = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 3.5F, LINK_STROKE_CUT, 0.0F);
				((Graphics2D) graphics).setStroke(newStroke);
			}

			// Left children of a split have the arrow hidden, so a bent line shows its arrowhead
			// only at its final end.
			if (this.arrowVisible) {
				graphics.drawLine(this.beginX, this.beginY, this.endX, this.endY);
				graphics.fillPolygon(new int[] { this.arrowX1, this.arrowX2, this.endX },
						new int[] { this.arrowY1, this.arrowY2, this.endY }, 3);
			} else {
				graphics.drawLine(this.beginX, this.beginY, this.endX, this.endY);
			}

			if (isSelected) {
				Color oldColor = graphics.getColor();
				graphics.setColor(ANCHOR_COLOR);
				graphics.fillRect(this.beginHandle.x, this.beginHandle.y, this.beginHandle.width,
						this.beginHandle.height);
				graphics.fillRect(this.endHandle.x, this.endHandle.y, this.endHandle.width, this.endHandle.height);
				graphics.fillRect(this.midHandle.x, this.midHandle.y, this.midHandle.width, this.midHandle.height);
				graphics.setColor(oldColor);
			}

			if (showLabel) {
				graphics.drawLine(this.beginX, this.beginY, this.endX, this.endY);
			}

			((Graphics2D) graphics).setStroke(old);
		} else {
			this.leftChild.draw(graphics, isSelected, showLabel, drawAspect, "");
			this.rightChild.draw(graphics, isSelected, showLabel, drawAspect, "");
		}

		this.drawDescription(graphics, text);
	}

	@Override
	public final void drawDescription(Graphics graphics, String description) {
		((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);
		// Text is drawn with antialiasing off, centered at the midpoint of a straight line or at
		// the bend of a split one. Afterwards antialiasing is set on, whatever it was before.
		if (this.leftChild == null) {
			TextDrawUtil.drawCenteredText(graphics, description, this.midX, this.midY);
		} else {
			TextDrawUtil.drawCenteredText(graphics, description, this.leftChild.endX, this.leftChild.endY);
		}

		((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
	}

	public final boolean hasChildren() {
		return this.leftChild == null ? false : true;
	}

	// Returns 0 for the begin handle, 1 for the end handle, 2 for the middle handle, -1 for none
	@Override
	public final int hitTestArea(int x, int y, ValueHolder hitResult) {
		// For a split line, the bend is reported as this parent's middle handle: a hit on the left
		// child's end or on the right child's begin becomes 2 with hitResult set to this. Other
		// child hits keep the child as hitResult. The left child is tested first.
		int low = -1;
		if (this.leftChild == null) {
			if (this.beginHandle.contains(x, y)) {
				if (hitResult != null) {
					hitResult.value = this;
				}

				low = 0;
			} else if (this.endHandle.contains(x, y)) {
				if (hitResult != null) {
					hitResult.value = this;
				}

				low = 1;
			} else if (this.midHandle.contains(x, y)) {
				if (hitResult != null) {
					hitResult.value = this;
				}

				low = 2;
			}
		} else {
			low = this.leftChild.hitTestArea(x, y, hitResult);
			switch (low) {
			case 0:
				break;
			case 1:
				if (hitResult != null) {
					hitResult.value = this;
				}

				low = 2;
			}

			if (low == -1) {
				low = this.rightChild.hitTestArea(x, y, hitResult);
				switch (low) {
				case 0:
					if (hitResult != null) {
						hitResult.value = this;
					}

					low = 2;
				case 1:
				}
			}
		}

		return low;
	}

	@Override
	public final boolean ptInLine(int x, int y) {
		boolean coincidence;
		if (this.leftChild == null) {
			double calcResult = TriangleArea.minTriangleDistance(this.beginX, this.beginY, this.endX, this.endY, x, y);
			// A result under 3.0 from TriangleArea.minTriangleDistance counts as a hit; a split
			// line is hit if either child is.
			coincidence = calcResult < 3.0D;
		} else if (!(coincidence = this.leftChild.ptInLine(x, y))) {
			coincidence = this.rightChild.ptInLine(x, y);
		}

		return coincidence;
	}

	@Override
	public final int getXBegin() {
		return this.beginX;
	}

	@Override
	public final int getYBegin() {
		return this.beginY;
	}

	public final void split(int x, int y) {
		if (this.leftChild == null) {
			this.leftChild = new LinkLine(this.beginX, this.beginY, x, y);
		} else {
			this.leftChild.updateCoords(this.beginX, this.beginY, x, y);
		}

		if (this.rightChild == null) {
			this.rightChild = new LinkLine(x, y, this.endX, this.endY);
		} else {
			this.rightChild.updateCoords(x, y, this.endX, this.endY);
		}

		this.leftChild.setTransitionFunctionType(this.transitionType);
		// Only the right child, which ends at the line's end, can show the arrow, and it copies
		// the parent's setting.
		this.leftChild.arrowVisible = false;
		this.rightChild.setTransitionFunctionType(this.transitionType);
		this.rightChild.arrowVisible = this.arrowVisible;
	}

	public final void unsplit() {
		if (this.leftChild != null) {
			// Copies the arrow setting back from the right child before the children and the bend
			// are discarded.
			this.arrowVisible = this.rightChild.arrowVisible;
			this.leftChild = null;
			this.rightChild = null;
		}
	}

	@Override
	public final int getBottom() {
		// Bounds come from segment endpoints only, so the arrowhead and handles can reach past
		// them.
		return this.hasChildren() ? Math.max(this.leftChild.getBottom(), this.rightChild.getBottom())
				: Math.max(this.beginY, this.endY);
	}

	@Override
	public final int getRight() {
		return this.hasChildren() ? Math.max(this.leftChild.getRight(), this.rightChild.getRight())
				: Math.max(this.beginX, this.endX);
	}

	@Override
	public final int getTop() {
		return this.hasChildren() ? Math.min(this.leftChild.getTop(), this.rightChild.getTop())
				: Math.min(this.beginY, this.endY);
	}

	@Override
	public final int getLeft() {
		return this.hasChildren() ? Math.min(this.leftChild.getLeft(), this.rightChild.getLeft())
				: Math.min(this.beginX, this.endX);
	}

	@Override
	public final LinkMemento backupMeno() {
		return null;
	}

	@Override
	public final void restore(LinkMemento lm) {
	}
}
