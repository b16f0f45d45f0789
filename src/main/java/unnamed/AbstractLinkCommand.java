/*
 * Undoable command that joins two graph nodes, found by key in the context's graph model, with a
 * labelled edge, and removes that edge on undo. Subclasses supply the label through buildLinkText
 * and can act on the new edge in onLinkCreated. doCmd saves the label so undoCmd can find the same
 * edge later, so undoCmd depends on an earlier successful doCmd. When the pair is already joined
 * by more than one edge in either direction, the new edge's end point is moved off the midpoint so
 * parallel links are not drawn on top of each other.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Point;
import java.util.Iterator;

public abstract class AbstractLinkCommand implements IBaseCmd {
	protected GraphScrollPane2 context;
	protected String sourceKey;
	protected String targetKey;
	private String linkText;

	public AbstractLinkCommand(final GraphScrollPane2 context, final String sourceKey, final String targetKey) {
		super();
		this.context = null;
		this.sourceKey = null;
		this.targetKey = null;
		this.linkText = null;
		this.context = context;
		this.sourceKey = sourceKey;
		this.targetKey = targetKey;
	}

	public abstract String buildLinkText(RoundedBoxNode source, RoundedBoxNode target);

	public abstract void onLinkCreated(ConnectorEdge edge);

	@Override
	public boolean doCmd() {
		final GraphManager manager = this.context.getGraphModel();
		final RoundedBoxNode source = manager.getNode(this.sourceKey);
		final RoundedBoxNode target = manager.getNode(this.targetKey);
		final String text = this.buildLinkText(source, target);
		// A null or empty label returns false before any edge is created, so there is nothing to
		// undo.
		if (text == null || text.isEmpty()) {
			return false;
		}
		final ConnectorEdge edge = manager.createEdge(source, target, text);
		this.onLinkCreated(edge);
		// Counts the edges joining the pair in both directions, as seen through each node's output
		// iterator. A count above 1 means at least two links connect them.
		int count = 0;
		final Iterator iter1 = target.outputIterator();
		if (iter1 != null) {
			while (iter1.hasNext()) {
				final ConnectorEdge edgeAB = (ConnectorEdge) iter1.next();
				if (edgeAB.getTarget() == source) {
					++count;
				}
			}
		}
		final Iterator iter2 = source.outputIterator();
		if (iter2 != null) {
			while (iter2.hasNext()) {
				final ConnectorEdge edgeBA = (ConnectorEdge) iter2.next();
				if (edgeBA.getTarget() == target) {
					++count;
				}
			}
		}
		boolean move = false;
		if (count > 1) {
			move = true;
		}
		if (move) {
			// offset the end point so parallel links between the same nodes do not overlap
			int offset = 1;
			final Iterator iter3 = source.outputIterator();
			if (iter3 != null) {
				while (iter3.hasNext()) {
					final ConnectorEdge edgeA = (ConnectorEdge) iter3.next();
					if (edgeA.getTarget() == target) {
						++offset;
					}
				}
			}
			final Point middle = new Point((source.getX2() + target.getX2()) / 2,
					(source.getY() + target.getY()) / 2);
			// The point always moves toward the target's side of the midpoint. For example, source
			// X2 100 and target X2 300 give a middle x of 200; the source is not greater, so x
			// becomes 200 + 45 = 245.
			if (source.getX2() > middle.getX()) {
				middle.x -= offset * 15;
			} else {
				middle.x += offset * 15;
			}
			if (source.getY() > middle.getY()) {
				middle.y -= offset * 15;
			} else {
				middle.y += offset * 15;
			}
			edge.setEndPoint(VariantConvertor.toInt(middle.getX()), VariantConvertor.toInt(middle.getY()));
		}
		// The label is stored only on success, because undoCmd uses it to pick this edge out of
		// the source node's inputs.
		this.linkText = text;
		this.context.refreshView();
		return true;
	}

	@Override
	public boolean undoCmd() {
		final GraphManager manager = this.context.getGraphModel();
		final RoundedBoxNode source = manager.getNode(this.sourceKey);
		final RoundedBoxNode target = manager.getNode(this.targetKey);
		// The edge is found through the source's findInput, using the target and the label stored
		// by doCmd.
		final ConnectorEdge edge = source.findInput(target, this.linkText);
		manager.removeEdge(edge);
		this.context.refreshView();
		return true;
	}
}
