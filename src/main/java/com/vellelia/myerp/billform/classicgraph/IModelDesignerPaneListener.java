/*
 * Callbacks a designer pane raises while the user edits a diagram. For nodes, links and link
 * redirects, a check method returns a boolean and a paired method performs the action or returns
 * the new element. The others report moves, resizes, new swim lines or level lines, context menus
 * and drags, giving element plus screen or model positions.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;

import java.awt.Point;

import javax.swing.JComponent;

public abstract interface IModelDesignerPaneListener {
	public abstract void fireSelectionChanged();

	public abstract boolean fireCheckNewNode(int nodeType);

	public abstract BaseAbstractNode fireNewNode(IDiagramType diagram, int linkType, int x, int y);

	/**
	 * Returns a boolean verdict on a proposed link between two nodes; fireNewLink builds the link
	 * itself for the given diagram and type.
	 */
	public abstract boolean fireCheckNewLink(BaseAbstractNode from, BaseAbstractNode to);

	public abstract boolean fireChangeLinkCursor(BaseAbstractNode from, BaseAbstractNode to);

	public abstract BaseLink fireNewLink(IDiagramType diagram, int type, BaseAbstractNode from, BaseAbstractNode to);

	public abstract void fireNewSwimLine(int index, int screenX);

	public abstract void fireMoveNode(BaseAbstractNode node, Point fromLoc, Point toLoc);

	/**
	 * Gives the link, the handle being dragged and the target node; fireRedirectLink takes the
	 * same arguments to carry out the change.
	 */
	public abstract boolean fireCheckRedirectLink(int linkHandle, BaseLink link, BaseAbstractNode newNode);

	public abstract void fireRedirectLink(int linkHandle, BaseLink link, BaseAbstractNode newNode);

	/**
	 * Receives both a model point and a screen point, plus a flag passed through as given.
	 */
	public abstract void fireReshapeLink(BaseLink link, Point newPos, java.awt.Point screen, boolean saveTo);

	public abstract void fireResizeSwimLine(BaseSwimLineUnit element, int offsetScreen);

	public abstract void fireMoveSwimLine(BaseSwimLineUnit element, int newIndex);

	public abstract void fireResize(BaseAbstractNode element, Point newScreenLocation, Point newLocation);

	public abstract void fireNewLevelLine(int i, int screen);

	public abstract BaseAbstractNode fireNewLayerItem(IDiagramType diagram, int linkType, int x, int y);

	public abstract void fireElementContextMenu(BaseElement element, JComponent invoker, int x, int y);

	public abstract void fireHandleElementDrag(BaseElement element, Point screen);
}
