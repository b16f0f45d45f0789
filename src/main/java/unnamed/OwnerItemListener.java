/*
 * Refills the owner dialog's feedback field combo whenever an item becomes selected. The source of
 * the bill key depends on the selected radio: in global mode the selected item text is the bill
 * key itself, and in node mode it leads to a workflow task node whose bill key is used.
 */
package unnamed;

import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.property.object.WPUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class OwnerItemListener implements ItemListener
{
	private AttributeEditDialog owner;
	
	OwnerItemListener(AttributeEditDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent e)
	{
		// Deselection events are skipped, so a change of selection is handled once, not twice.
		if (e.getStateChange()==ItemEvent.SELECTED)
		{
			if (this.owner.globalFeedbackRadio.isSelected())
			{
				Object selectItem = this.owner.feedbackBillCombo.getSelectedItem();
				if (selectItem != null )
				{
					String billKey = selectItem.toString();
					AttributeEditDialog.fillFieldCombo(billKey, this.owner.feedbackFieldCombo);
				}
				else
				{
					// With nothing selected, the field list is emptied so it does not show fields
					// of a previous bill.
					this.owner.feedbackFieldCombo.removeAllItems();
				}
			}
			else if (this.owner.nodeFeedbackRadio.isSelected())
			{
				Object selectItem = this.owner.feedbackBillCombo.getSelectedItem();
				if (selectItem != null)
				{
					// the item text starts with the node key, before the first '.'
					String nodeKey = selectItem.toString().split("\\.")[0];
					// The node found by key in the owner's process is cast to a task node to reach
					// its node bill.
					WFTaskNode node = (WFTaskNode) WPUtil.findNodeByKey(this.owner.process, nodeKey);
					AttributeEditDialog.fillFieldCombo(node.getNodeBill().getNodeBillKey(), this.owner.feedbackFieldCombo);
				}
				else
				{
					this.owner.feedbackFieldCombo.removeAllItems();
				}
			}
		}
	}
}
