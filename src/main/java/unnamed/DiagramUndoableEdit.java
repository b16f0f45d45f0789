/*
 * Detaches a diagram item from every connector node in the designer's operation items that links
 * to it, and keeps one undo record per changed node, so undo and redo restore or repeat the detach
 * together with the item's active state and selection.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.audit.UIOperation;

import java.util.ArrayList;

final class DiagramUndoableEdit implements UIOperation
{
	private WorkFlowDesigner2 owner;
	private FormItemCategory target;
	private ArrayList links;

	DiagramUndoableEdit(WorkFlowDesigner2 workFlowDesigner, FormItemCategory itemCategory)
	{
		this.owner = workFlowDesigner;
		this.links = new ArrayList();

		this.target = itemCategory;

		for (ConnectorNode node : (ArrayList<ConnectorNode>)this.owner.operationItems)
		{
			// Nodes that link to the item on none of their three sides are left untouched and get
			// no record.
			if ((node.leftLink != itemCategory) && (node.rightLink != itemCategory) && (node.bottomLink != itemCategory))
			{
				continue;
			}

			// The record is built while the node still holds its links, and captureAfter runs only
			// after the clearing, so it spans both states.
			HtUndoOperation operation = new HtUndoOperation(node);
			if (node.leftLink == itemCategory)
			{
				node.leftLink = null;
			}
			
			if (node.rightLink == itemCategory)
			{
				node.rightLink = null;
			}
			
			if (node.bottomLink == itemCategory)
			{
				node.bottomLink = null;
			}

			operation.captureAfter();
			this.links.add(operation);
		}
	}

	public final void redo()
	{
		for (HtUndoOperation operation : (ArrayList<HtUndoOperation>)this.links)
		{
			operation.redo();
		}
		

		// Redo reapplies the links before deactivating the item; undo runs the other way,
		// reactivating the item before restoring the links and then selecting it.
		this.owner.setNodeActive(this.target, false);
		this.owner.designCanvas.revalidate();
		this.owner.designCanvas.selectNode(null);
	}

	public final void undo()
	{
		this.owner.setNodeActive(this.target, true);
		for (HtUndoOperation operation : (ArrayList<HtUndoOperation>)this.links)
		{
			operation.undo();
		}
		this.owner.designCanvas.revalidate();
		this.owner.designCanvas.selectNode(this.target);
	}
}
