package unnamed;

import com.vellelia.myerp.workflow.element.wfnode.WFTaskNode;
import com.vellelia.myerp.workflow.property.object.WPUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Refills the field combo from the bill chosen in sourceBillCombo, in the way set by whichever
 * source radio is selected.
 */
final class TaskNodeSelectionListener implements ItemListener {

	private AttributeEditDialog owner;
	
	TaskNodeSelectionListener(AttributeEditDialog dialog_) {
		this.owner = dialog_;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		AttributeEditDialog owner_ = this.owner;
		if (owner_.globalSourceRadio.isSelected()) {
			if (owner_.sourceBillCombo.getSelectedItem() != null) {
				AttributeEditDialog.fillFieldCombo(owner_.sourceBillCombo.getSelectedItem().toString(), 
						owner_.sourceFieldCombo);
			} else {
				// With no bill selected the field list is emptied.
				owner_.sourceFieldCombo.removeAllItems();
			}
		} else if (owner_.nodeSourceRadio.isSelected()) {
			if (owner_.sourceBillCombo.getSelectedItem() != null) {
				// In node mode the text before the first dot is the node key, e.g. "N1.Bill" gives
				// "N1".
				String str_ = owner_.sourceBillCombo.getSelectedItem().toString().split("\\.")[0];
				FlowNode node = WPUtil.findNodeByKey(owner_.process, str_);
				// The cast requires the node found to be a WFTaskNode.
				AttributeEditDialog.fillFieldCombo(((WFTaskNode) node).getNodeBill().getNodeBillKey(),
						owner_.sourceFieldCombo);
			} else {
				owner_.sourceFieldCombo.removeAllItems();
			}
		}
	}

}
