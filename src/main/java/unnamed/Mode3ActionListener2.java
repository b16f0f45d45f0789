package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Mode3ActionListener2 implements ActionListener {
	private BillFormEditorPanel owner;

	Mode3ActionListener2(BillFormEditorPanel paramBillFormEditorPanel) {
		this.owner = paramBillFormEditorPanel;
	}

	/**
	 * Every click sets the owner's cell field type to 3.
	 */
	@Override
	public final void actionPerformed(ActionEvent paramActionEvent) {
		this.owner.setCellFieldType(3);
	}
}
