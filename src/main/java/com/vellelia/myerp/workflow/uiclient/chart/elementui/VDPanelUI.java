/*
 * Renders a workflow diagram into an image sized to fit its content. Both methods generate node
 * and transition UIs through the facade and measure caption widths on a scratch image. They then
 * grow a bounding box over node positions and the P2 points of broken-line transitions, allocate
 * the real image and fill its background. Every node position and each outgoing-transition point
 * is shifted so the content starts 20 pixels in, then painted. getOAView marks nodes and
 * transitions from caller-supplied sets; getView loads the workflow itself and highlights one
 * node.
 */
package com.vellelia.myerp.workflow.uiclient.chart.elementui;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.struct.NodePath;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Has no fields; each call translates the points it reads from the node and transition UIs of the
 * workflow it draws.
 */
public class VDPanelUI {

	/**
	 * Draws wf with run state: a node whose id is in procNodeSet becomes PROCESSED, otherwise one
	 * in curProcNodeSet becomes PROCESSING, and a transition whose source and destination id pair
	 * is in highLightTransSet becomes PROCESSED; _ctx is not read here.
	 */
	public static Image getOAView(Env _ctx, Color color,
			INodeUIFacade facade, WorkFlow wf, HashSet procNodeSet,
			HashSet curProcNodeSet, TreeSet highLightTransSet)
			throws Throwable {

		// Called first, so every later getUi() read comes after UI generation through the given
		// facade.
		wf.doGenerateUI(facade);

		// Scratch image used only for font metrics; it is replaced once the real size is known.
		BufferedImage image = new BufferedImage(100, 100,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();

		List nodes = wf.getNodes();
		// get(0) seeds the bounds, so an empty node list throws IndexOutOfBoundsException here.
		NodeUI firstNodeUI = ((com.vellelia.myerp.workflow.model.node.Node) nodes
				.get(0)).getUi();
		int minX = firstNodeUI.getPosition().x;
		int maxX = minX;
		int minY = firstNodeUI.getPosition().y;
		int maxY = minY;

		// Captions up to 36 pixels wide leave the bounds at the node position; only the excess
		// widens them.
		int preWidth = 36;

		for (com.vellelia.myerp.workflow.model.node.Node node : (List<com.vellelia.myerp.workflow.model.node.Node>) nodes) {

			// 名称宽度
			int width = graphics.getFontMetrics().stringWidth(node.getCaption());

			NodeUI nodeUI = node.getUi();
			int x1 = nodeUI.getPosition().x;
			int x2 = x1;
			int y1 = nodeUI.getPosition().y;
			int y2 = y1;

			// A 60-pixel caption exceeds 36 by 24, so x1 moves 12 left and x2 below becomes x1 +
			// 24, which is 12 right of the position: the overflow is split evenly on both sides.
			if (width > preWidth) {
				x1 = x1 - (width - preWidth) / 2;
			}

			minX = Math.min(minX, x1);
			if (width > preWidth) {
				x2 = x1 + width - preWidth;
			}

			maxX = Math.max(maxX, x2);
			// Y bounds use the position alone; caption height adds nothing.
			minY = Math.min(minY, y1);
			maxY = Math.max(maxY, y2);
		}

		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			com.vellelia.myerp.workflow.model.node.Node node = (com.vellelia.myerp.workflow.model.node.Node) iterator
					.next();
			List transitionList = node.getTransitionCollection();

			for (Iterator transitionIterator = transitionList.iterator(); transitionIterator
					.hasNext();) {
				Transition transition = (Transition) transitionIterator.next();

				// Only transitions whose source is this node are handled, so each one is processed
				// from its source node's list.
				if (transition.getSourceNode() == node) {
					TransitionUI transitionUI = transition.getUi();

					Integer nodeId1 = transition.getSourceNode().getId();
					Integer nodeId2 = transition.getDestNode().getId();
					// TreeSet.contains uses the set's ordering rather than equals, so NodePath
					// must compare consistently with how the set was filled.
					if (highLightTransSet.contains(new NodePath(nodeId1,
							nodeId2))) {

						transitionUI
								.setSelectionState(AbstractUI.SelectionState.PROCESSED);
					}

					transitionUI.setScaleFactor(1f);

					// Only a broken line's P2 joins the bounds; P1 and P3 are never measured.
					if (transitionUI.isBrokenLine()) {
						int x = transitionUI.getP2().x;
						int y = transitionUI.getP2().y;

						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
						minY = Math.min(minY, y);
						maxY = Math.max(maxY, y);
					}
				}
			}
		}
		// revise point
		int reviseX;
		int reviseY;

		// reset background size
		int offSet = 20;
		// Shifts content so the smallest x and y land at 20; for example minX 50 gives reviseX
		// -30.
		reviseX = offSet - minX;
		reviseY = offSet - minY;
		// Margins past the far edge: with minX 50 and maxX 250, width is 250 + 80 - 50 = 280 while
		// the shifted maxX sits at 220, leaving 60 pixels; the bottom leaves 80 the same way.
		maxX += offSet * 4;
		maxY += offSet * 5;

		int width = maxX - minX;
		int height = maxY - minY;

		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();

		// A null color falls back to white.
		if (color == null) {
			color = Color.white;
		}
		graphics.setBackground(color);
		graphics.setColor(Color.black);
		// temp holds black, so drawing returns to black after the background fill.
		Color temp = graphics.getColor();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(temp);

		for (com.vellelia.myerp.workflow.model.node.Node node : (List<com.vellelia.myerp.workflow.model.node.Node>) wf
				.getNodes()) {
			NodeUI nodeUI = node.getUi();

			// Translation happens only here, after the bounds were computed on the untranslated
			// points.
			nodeUI.getPosition().translate(reviseX, reviseY);

			// procNodeSet is checked first, so a node id present in both sets shows as PROCESSED.
			if (procNodeSet.contains(node.getId()))
				nodeUI.setSelectionState(AbstractUI.SelectionState.PROCESSED);
			else if (curProcNodeSet.contains(node.getId())) {
				nodeUI.setSelectionState(AbstractUI.SelectionState.PROCESSING);
			}

			// Each node is painted before its outgoing transitions, so a later node paints over
			// earlier lines where they overlap.
			nodeUI.paint(graphics);

			List transitionList = node.getTransitionCollection();

			for (Iterator transitionIterator = transitionList.iterator(); transitionIterator
					.hasNext();) {
				Transition transition = (Transition) transitionIterator.next();
				if (transition.getSourceNode() == node) {
					TransitionUI transitionUI = transition.getUi();
					// All three points are translated even though only P2 entered the bounds.
					transitionUI.getP1().translate(reviseX, reviseY);
					transitionUI.getP2().translate(reviseX, reviseY);
					transitionUI.getP3().translate(reviseX, reviseY);
					transitionUI.paint(graphics);
				}
			}

		}

		return image;
	}

	/**
	 * Loads workflow infoID through WorkFlowAction and draws it with matching nodes highlighted,
	 * using the same sizing and painting steps as getOAView but with no transition highlighting.
	 */
	public static Image getView(Env _ctx, Color color, INodeUIFacade facade,
			int infoID, int actorID) throws Throwable {

		WorkFlow wf = WorkFlowAction.downloadWorkFlow(_ctx, facade, infoID, "");
		// A null workflow stops here with a RuntimeException before any drawing.
		if (wf == null) {
			throw new RuntimeException("工作流配置无法载入");
		}
		wf.doGenerateUI(facade);

		BufferedImage image = new BufferedImage(100, 100,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();

		List nodes = wf.getNodes();
		// As in getOAView, at least one node is required for get(0).
		NodeUI firstNodeUI = ((com.vellelia.myerp.workflow.model.node.Node) nodes
				.get(0)).getUi();
		int minX = firstNodeUI.getPosition().x;
		int maxX = minX;
		int minY = firstNodeUI.getPosition().y;
		int maxY = minY;

		int preWidth = 36;

		for (com.vellelia.myerp.workflow.model.node.Node node : (List<com.vellelia.myerp.workflow.model.node.Node>) nodes) {

			// 名称宽度
			int width = graphics.getFontMetrics().stringWidth(node.getCaption());

			NodeUI nodeUI = node.getUi();
			int x1 = nodeUI.getPosition().x;
			int x2 = x1;
			int y1 = nodeUI.getPosition().y;
			int y2 = y1;

			if (width > preWidth) {
				x1 = x1 - (width - preWidth) / 2;
			}

			minX = Math.min(minX, x1);
			if (width > preWidth) {
				x2 = x1 + width - preWidth;
			}

			maxX = Math.max(maxX, x2);
			minY = Math.min(minY, y1);
			maxY = Math.max(maxY, y2);
		}

		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
			com.vellelia.myerp.workflow.model.node.Node node = (com.vellelia.myerp.workflow.model.node.Node) iterator
					.next();
			List transitionList = node.getTransitionCollection();

			for (Iterator transitionIterator = transitionList.iterator(); transitionIterator
					.hasNext();) {
				Transition transition = (Transition) transitionIterator.next();

				if (transition.getSourceNode() == node) {
					TransitionUI transitionUI = transition.getUi();
					// Transition selection state is left untouched here, unlike getOAView.
					transitionUI.setScaleFactor(1f);

					if (transitionUI.isBrokenLine()) {
						int x = transitionUI.getP2().x;
						int y = transitionUI.getP2().y;

						minX = Math.min(minX, x);
						maxX = Math.max(maxX, x);
						minY = Math.min(minY, y);
						maxY = Math.max(maxY, y);
					}
				}
			}
		}
		// revise point
		int reviseX;
		int reviseY;

		// reset background size
		int offSet = 20;
		// Same 20-pixel shift and 60 and 80 pixel far margins as getOAView.
		reviseX = offSet - minX;
		reviseY = offSet - minY;
		maxX += offSet * 4;
		maxY += offSet * 5;

		int width = maxX - minX;
		int height = maxY - minY;

		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		graphics = image.createGraphics();

		if (color == null) {
			color = Color.white;
		}
		graphics.setBackground(color);
		graphics.setColor(Color.black);
		Color temp = graphics.getColor();
		graphics.setColor(color);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(temp);

		for (com.vellelia.myerp.workflow.model.node.Node node : (List<com.vellelia.myerp.workflow.model.node.Node>) wf
				.getNodes()) {
			NodeUI nodeUI = node.getUi();

			nodeUI.getPosition().translate(reviseX, reviseY);

			// Compared by intValue; the node whose id equals actorID gets HILIGHT.
			if (node.getId().intValue() == actorID)
				nodeUI.setSelectionState(AbstractUI.SelectionState.HILIGHT);

			// When actorID is -2, every End-type node is highlighted as well; both checks can
			// apply to the same node.
			if (actorID == -2 && node.getNodeType() == NodeType.End) {

				nodeUI.setSelectionState(AbstractUI.SelectionState.HILIGHT);
			}

			nodeUI.paint(graphics);

			List transitionList = node.getTransitionCollection();

			for (Iterator transitionIterator = transitionList.iterator(); transitionIterator
					.hasNext();) {
				Transition transition = (Transition) transitionIterator.next();
				if (transition.getSourceNode() == node) {
					TransitionUI transitionUI = transition.getUi();
					transitionUI.getP1().translate(reviseX, reviseY);
					transitionUI.getP2().translate(reviseX, reviseY);
					transitionUI.getP3().translate(reviseX, reviseY);
					transitionUI.paint(graphics);
				}
			}

		}

		return image;
	}

}
