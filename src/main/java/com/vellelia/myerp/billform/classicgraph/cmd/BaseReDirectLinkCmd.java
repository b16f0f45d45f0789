/*
 * Defines the undoable command that reattaches one end of a link to another node. Each change
 * updates both the link's end field and the attached node's link list, so the two stay consistent.
 * doCmd stores the node it detaches, and undoCmd uses that stored node to restore the earlier link
 * end.
 */
package com.vellelia.myerp.billform.classicgraph.cmd;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public class BaseReDirectLinkCmd implements IBaseCmd {
	/**
	 * Only the values 0 and 2 select an end; any other value leaves the link as it is and just
	 * repaints.
	 */
	private int linkEnd = -1;
	private ModelMainDrawPane mainDrawPane = null;
	private BaseLink link = null;
	/**
	 * Set in doCmd, not in the constructor, so undoCmd depends on a prior doCmd having filled it.
	 */
	private BaseAbstractNode oldNode = null;
	private BaseAbstractNode newNode = null;

	public BaseReDirectLinkCmd(ModelMainDrawPane pDrawPane, int pLinkEnd, BaseLink pLink, BaseAbstractNode pNewNode) {
		this.mainDrawPane = pDrawPane;
		this.link = pLink;
		this.linkEnd = pLinkEnd;
		this.newNode = pNewNode;

	}

	@Override
	public boolean doCmd() {
		// 0: the link's head (from) end, 2: its tail (to) end
		if (linkEnd == 0) {
			oldNode = link.fromNode;
			// The link must leave the old node's output list before joining the new node's, or the
			// old node would still list a link that no longer starts there.
			oldNode.outputLinks.remove(link);
			link.fromNode = newNode;
			link.fromNode.outputLinks.add(link);

		} else if (linkEnd == 2) {
			oldNode = link.toNode;
			oldNode.inputLinks.remove(link);
			link.toNode = newNode;
			link.toNode.inputLinks.add(link);

		}
		mainDrawPane.repaint();
		return true;
	}

	@Override
	public boolean undoCmd() {

		if (linkEnd == 0) {
			// Detaching from the current end node first mirrors doCmd, so each node lists the link
			// exactly as often as before the change.
			link.fromNode.outputLinks.remove(link);
			link.fromNode = oldNode;
			link.fromNode.outputLinks.add(link);
		} else if (linkEnd == 2) {
			link.toNode.inputLinks.remove(link);
			link.toNode = oldNode;
			link.toNode.inputLinks.add(link);

		}
		mainDrawPane.repaint();
		return true;

	}

}
