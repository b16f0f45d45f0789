/*
 * Acts as one drawing layer of an ExGraphPanel. It owns a GraphModel of diagram elements, a
 * GraphMouseHandler2 and a SelectionHandles tracker. init must run before anything else, because
 * it creates the model and adds five system elements in a fixed order: four anchor handles at
 * indices 0 to 3 and a sub-option button at index 4. updateAnchors and updateSubOptButton fetch
 * these by index, place them around the current selection and refresh the selection handles that
 * hitTest reads. paint resizes the layer to its content, then draws the background, border, grid,
 * nodes, hover and selection decorations in that order.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IGraphListener;
import com.vellelia.myerp.billform.exgraph.IInternalPaneCallback;
import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billform.exgraph.base.IElementDrawAspect;
import com.vellelia.myerp.billform.exgraph.base.IInternalGraphListener;
import com.vellelia.myerp.workflow.element.commonnode.BaseSwimLineNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.Iterator;

public final class ElementSite implements IElementClientSite, IElementDrawAspect,
		IInternalGraphListener {

	/**
	 * Created in init; it is null until then, so init must precede paint, hitTest and the update
	 * methods.
	 */
	GraphModel elementModel = null;

	GraphMouseHandler2 grid = null;

	private IGraphListener graphListener = null;

	IInternalPaneCallback callback = null;

	private ExGraphPanel graphPanel = null;

	private int originX = 0, originY = 0;

	int width = 0, height = 0;

	/**
	 * Set only by setBounds; paint never lets width or height fall below these values.
	 */
	private int minWidth = 0, minHeight = 0;

	/**
	 * Shared between the update methods, which write handle positions, and hitTest, which reads
	 * them.
	 */
	private SelectionHandles rectTracker = SelectionHandles.create();

	boolean gridVisible = true;

	private boolean borderVisible = true;

	public ElementSite(ExGraphPanel graphPanel, IInternalPaneCallback callback) {
		this.graphPanel = graphPanel;
		this.callback = callback;
	}

	@Override
	public final int getX() {
		return this.originX;
	}

	@Override
	public final int getY() {
		return this.originY;
	}

	/**
	 * Also records the given size as the minimum that paint keeps when content is smaller.
	 */
	public final void setBounds(int originX, int originY, int width, int height) {
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
		this.minWidth = width;
		this.minHeight = height;
	}

	/**
	 * The listener is stored first because each HandleElement is built with its diagram. The
	 * second argument 0 to 3 orders the anchors left, up, right, down, matching the indices
	 * updateAnchors reads them back from.
	 */
	public final void init(IGraphListener graphListener) {
		this.graphListener = graphListener;
		this.elementModel = new GraphModel(this);
		this.elementModel.listener = this;
		this.grid = new GraphMouseHandler2(this.graphPanel, this.graphListener);
		HandleElement leftObject = new HandleElement(this, 0, false,
				this.graphListener.getDiagram());
		HandleElement upObject = new HandleElement(this, 1, false,
				this.graphListener.getDiagram());
		HandleElement rightObject = new HandleElement(this, 2, false,
				this.graphListener.getDiagram());
		HandleElement downObject = new HandleElement(this, 3, false,
				this.graphListener.getDiagram());

		rightObject.setBounds(0, 0, 10, 16);
		leftObject.setBounds(0, 0, 10, 16);
		downObject.setBounds(0, 0, 16, 10);
		upObject.setBounds(0, 0, 16, 10);
		this.elementModel.addElement(leftObject);
		this.elementModel.addElement(upObject);
		this.elementModel.addElement(rightObject);
		this.elementModel.addElement(downObject);
		SubOptionButtonElement subOptButton = new SubOptionButtonElement(this);
		this.elementModel.addElement(subOptButton);
	}

	/**
	 * Returns -1 when nothing is selected or nothing is hit. Otherwise it returns the tracker's
	 * handle index, or a swimlane title result when handle 8 hits a swimlane. It returns 9 when
	 * the point is over a system element other than the sub-option button.
	 */
	public final int hitTest(Point pos) {
		int hitPos = -1;
		DiagramElement selection = this.elementModel.selection;
		if (selection != null) {
			hitPos = this.rectTracker.getHandleAt(pos);
			BaseSwimLineNode swimLine;
			if (selection.isSwimLine() && hitPos == 8) {
				swimLine = (BaseSwimLineNode) selection;
				hitPos = swimLine.hitTitleTest(pos);
			}

			if (hitPos != -1) {
				return hitPos;
			}

			DiagramElement hitElement = this.elementModel.findAt(pos.x, pos.y);
			if (hitElement != null && hitElement.isSystemElement()
					&& !(hitElement instanceof SubOptionButtonElement)) {
				hitPos = 9;
			}
		}

		return hitPos;
	}

	public final void setGridVisible(boolean visible) {
		this.gridVisible = visible;
		this.graphPanel.repaint();
	}

	public final void setBorderVisible(boolean visible) {
		this.borderVisible = visible;
		this.graphPanel.repaint();
	}

	public final void paint(Graphics g, Color backgroundColor) {
		this.elementModel.updateExtent();
		// grow to fit the content plus a margin, never below the initial size
		this.width = this.elementModel.contentWidth + 25 < this.minWidth ? this.minWidth
				: this.elementModel.contentWidth + 25;
		this.height = this.elementModel.contentHeight + 25 < this.minHeight ? this.minHeight
				: this.elementModel.contentHeight + 25;
		Color oldColor = g.getColor();
		if (backgroundColor != null) {
			g.setColor(backgroundColor);
		} else {
			g.setColor(Color.WHITE);
		}

		// Falls back to white when no background color is passed.
		g.fillRect(this.originX, this.originY, this.width, this.height);
		Graphics2D g2d = (Graphics2D) g;
		if (this.borderVisible) {
			Stroke savedStroke = g2d.getStroke();
			Color savedColor = g2d.getColor();
			g2d.setColor(Color.LIGHT_GRAY);
			g2d.drawRect(this.originX, this.originY, this.width, this.height);
			g2d.setColor(savedColor);
			g2d.setStroke(savedStroke);
		}

		g2d.setColor(oldColor);
		// Antialiasing is switched on after the border is drawn, so it affects the grid and all
		// elements.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		if (this.gridVisible) {
			Stroke savedStroke = g2d.getStroke();
			Color savedColor = g2d.getColor();
			g2d.setColor(new Color(220, 220, 220));
			BasicStroke fineDash = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F,
					new float[] { 1.0F, 1.0F }, 0.0F);
			BasicStroke coarseDash = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F,
					new float[] { 2.0F, 2.0F }, 0.0F);
			int lineIndex = 0;

			// vertical lines alternate between fine and coarse dashes
			for (int x = 16; x < this.width; x += 16) {
				if (lineIndex % 2 == 0) {
					g2d.setStroke(fineDash);
				} else {
					g2d.setStroke(coarseDash);
				}

				g2d.drawLine(this.originX + x,
						this.originY, this.originX + x, this.originY
								+ this.height);
				++lineIndex;
			}

			BasicStroke rowDash = new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F,
					new float[] { 2.0F, 2.0F }, 0.0F);
			new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F,
					new float[] { 1.0F, 1.0F }, 0.0F);

			// Every horizontal row uses the 2/2 dash, unlike the alternating vertical lines.
			for (int y = 16; y < this.height; y += 16) {
				g2d.setStroke(rowDash);
				g2d.drawLine(this.originX, this.originY + y,
						this.originX + this.width, this.originY + y);
			}

			g2d.setColor(savedColor);
			g2d.setStroke(savedStroke);
		}

		// Nodes are drawn first so that the hover outline and selection decorations painted
		// afterwards sit on top of them.
		this.paintElements(g2d, this.elementModel.nodes.iterator());
		g2d.setColor(oldColor);
		if (DiagramElement.hoverElement != null
				&& this.graphPanel.getActiveLayer() == this) {
			DiagramElement.hoverElement.drawHover(g2d, false, this,
					this.originX, this.originY);
		}

		DiagramElement selection;
		// A primary type of 1 is handled as a LinkElement. Only for other selections are the frame
		// and the system elements (anchors and button) painted.
		if ((selection = this.elementModel.selection) != null
				&& selection.getPrimaryType() != 1) {
			selection.drawSelectFrame(g2d, true, true, this, this.originX,
					this.originY);
			this.paintElements(g2d, this.elementModel.elements.iterator());
		} else if (selection != null && selection.getPrimaryType() == 1) {
			LinkElement link;
			(link = (LinkElement) selection).drawLineChangleMenu(g2d,
					this.elementModel.selected.contains(link), link == selection,
					this, this.originX, this.originY);
		}

	}

	/**
	 * Skips invisible elements and tells each element whether it is in the selected set and
	 * whether it is the primary selection.
	 */
	private void paintElements(Graphics2D g, Iterator<DiagramElement> it) {
		DiagramElement selection = this.elementModel.selection;
		while (it.hasNext()) {
			DiagramElement element = it.next();
			if (element.isVisible()) {
				element.draw(g, this.elementModel.selected.contains(element),
						element == selection, this, this.originX, this.originY);
			}
		}

	}

	public final void setGridSize(int size) {
		this.grid.setMode(size);
	}

	public final void setGridOriginX(int x) {
		// Writes the value straight into the handler's linkType field; no repaint follows.
		this.grid.linkType = x;
	}

	public final void setGridOriginY(int y) {
		this.grid.pendingIndex = y;
	}

	/**
	 * Always hides the button first, so it stays hidden unless the current selection asks for it.
	 */
	public final void updateSubOptButton() {
		DiagramElement selection = this.elementModel.selection;
		DiagramElement subOptButton = this.elementModel.getElementAt(4);
		if (subOptButton == null) {
			return;
		}

		subOptButton.setVisible(false);
		if (selection != null) {
			this.rectTracker.updateHandles(selection.getX() + this.originX, selection
					.getY()
					+ this.originY, selection.getWidth(), selection.getHeight());
			if (selection.isNeedSubOptButton()) {
				subOptButton.setVisible(true);
				int left = selection.getX() + this.originX;
				int top = selection.getY() + this.originY;
				int selWidth = selection.getWidth();
				int selHeight = selection.getHeight();
				// Example: a selection at (100, 50) sized 80x40 with origin 0 and a button width
				// of 12 puts the button at x 183 and y 50 + 40 - 12 - 3 = 75.
				int buttonX = left + selWidth + 3;
				int buttonY = top + selHeight - subOptButton.getWidth() - 3;
				subOptButton.setX(buttonX);
				subOptButton.setY(buttonY);
			}
		}

	}

	/**
	 * Only the left anchor is null-checked; all four are added together in init.
	 */
	public final void updateAnchors() {
		DiagramElement selection = this.elementModel.selection;
		DiagramElement leftAnchor = this.elementModel.getElementAt(0);
		DiagramElement upAnchor = this.elementModel.getElementAt(1);
		DiagramElement rightAnchor = this.elementModel.getElementAt(2);
		DiagramElement downAnchor = this.elementModel.getElementAt(3);
		if (leftAnchor == null) {
			return;
		}

		leftAnchor.setVisible(false);
		upAnchor.setVisible(false);
		rightAnchor.setVisible(false);
		downAnchor.setVisible(false);
		if (selection != null) {
			this.rectTracker.updateHandles(selection.getX() + this.originX, selection
					.getY()
					+ this.originY, selection.getWidth(), selection.getHeight());
			if (selection.isNeedOptAnchor()) {
				leftAnchor.setVisible(true);
				upAnchor.setVisible(true);
				rightAnchor.setVisible(true);
				downAnchor.setVisible(true);
				int selX = selection.getX();
				int selY = selection.getY();
				int selWidth = selection.getWidth();
				int selHeight = selection.getHeight();
				// Example: a selection at (100, 50) sized 80x40 gives right x 190, middleY 62,
				// left x 80, middleX 132, down y 100 and up y 30. That leaves a 10 px gap on each
				// side. These positions do not add the origin.
				int rightX = selX + selWidth + 10;
				int middleY = selY + (selHeight >> 1) - 8;
				rightAnchor.setBounds(rightX, middleY, 10, 16);
				leftAnchor.setBounds(selX - 10 - 10, middleY, 10, 16);
				int middleX = selX + (selWidth >> 1) - 8;
				downAnchor.setBounds(middleX, selY + selHeight + 10, 16, 10);
				upAnchor.setBounds(middleX, selY - 10 - 10, 16, 10);
			}
		}

	}

	@Override
	public final SelectionHandles getRectTracker() {
		return this.rectTracker;
	}

	@Override
	public final Component getComponent() {
		return this.graphPanel;
	}

	@Override
	public final void repaint() {
		this.graphPanel.repaint();
	}

	@Override
	public final void fireCurrentSelectionChanged(DiagramElement element) {
		this.graphListener.fireCurrentSelectionChanged(element);
	}

	/**
	 * Uses the width and height from the last paint, so the tested area grows with the content.
	 */
	public final boolean contains2(Point pos) {
		Rectangle rectangle = new Rectangle(this.originX, this.originY,
				this.width, this.height);
		return rectangle.contains(pos);
	}
}
