/*
 * Refills the dialog's source-field combo when the selection changes. With the global-source
 * radio, the selected item's text is used as the bill key. With the node-source radio, the text
 * before the first dot is a node key looked up in the process, and that node's bill key is used.
 * With no selection the field combo is emptied; with neither radio selected nothing happens.
 */
package unnamed;

import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.property.object.WPUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class TaskNodeSelectionListener implements ItemListener {

	private AttributeEditDialog owner;
	
	TaskNodeSelectionListener(AttributeEditDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		if (this.owner.globalSourceRadio.isSelected()) {
			if (this.owner.sourceBillCombo.getSelectedItem() != null) {
				AttributeEditDialog.fillFieldCombo(this.owner.sourceBillCombo.getSelectedItem().toString(), 
						this.owner.sourceFieldCombo);
			} else {
				this.owner.sourceFieldCombo.removeAllItems();
			}
		} else if (this.owner.nodeSourceRadio.isSelected()) {
			if (this.owner.sourceBillCombo.getSelectedItem() != null) {
				// For an item "N1.Amount" the node key is "N1".
				String nodeKey = this.owner.sourceBillCombo.getSelectedItem().toString().split("\\.")[0];
				FlowNode node = WPUtil.findNodeByKey(this.owner.process, nodeKey);
				AttributeEditDialog.fillFieldCombo(((WFTaskNode) node).getNodeBill().getNodeBillKey(),
						this.owner.sourceFieldCombo);
			} else {
				this.owner.sourceFieldCombo.removeAllItems();
			}
		}
	}

}
