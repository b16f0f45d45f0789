/*
 * Callback contract from a diagram editing surface to its owner: edits and mouse actions on
 * DiagramElement and FlowNode objects arrive through the void fire methods, while fireCanLink,
 * fireNeedTooltip, getDesignType and getDiagram let the surface ask the owner for answers.
 */
package com.vellelia.myerp.billform.exgraph;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JComponent;

import unnamed.TableRegistry;
import unnamed.DiagramElement;
import unnamed.FlowNode;

public interface IGraphListener {

	public abstract void fireNewNode(int pX, int pY, int width, int height,
			int pStyleID);

	public abstract void fireNewLink(FlowNode pFrom, FlowNode pTo, int x, int y,
			int pStyleID);

	public abstract void fireRedirectLink(DiagramElement pLink,
			DiagramElement pFrom, boolean isFrom);

	public abstract void fireReshapeLink(DiagramElement pLink, Object pInfo,
			Point p, boolean bfirst);

	public abstract void fireMoveNode(FlowNode pNode,int fromx,int fromy, int tox, int toy);
	/**
	 * Receives an untyped ArrayList of items with a single target position, whereas fireMoveNode
	 * carries both the start and end coordinates of one node.
	 */
	public abstract void fireMoveSelectedNodes(ArrayList pItem, int tox, int toy);

	public abstract void fireElementDblClick(DiagramElement pElement);

	public abstract boolean fireCanLink(DiagramElement pNode1,
			DiagramElement pNode2);

	public abstract void fireElementRightClick(JComponent comp,
			DiagramElement pElement, int x, int y);

	public abstract int getDesignType();

	public abstract void fireCurrentSelectionChanged(
			DiagramElement pCurElement);

	public abstract void fireResetNormalOptState();

	/**
	 * 
	 * @param pElement
	 * @return 如果不需要显示，返回null 
	 */
	public abstract String fireNeedTooltip(DiagramElement pElement);
	
	public abstract TableRegistry getDiagram();
	
	public abstract void setModify(boolean isModify);
}
