/*
 * Action listener for a field selection dialog that links the dialog's source and target boxes
 * through the chosen field, then confirms the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Links the source and target boxes through the selected field, depending on their sort order, then confirms the dialog.
 * 
 */
final class RelationChangeListener implements ActionListener {
	private FieldSelectDialog3 owner = null;
	/**
	 * the construct
	 * 
	 * @param dlg
	 *            the owner
	 */
	RelationChangeListener(FieldSelectDialog3 dlg) {
		super();
		this.owner = dlg;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		Object o = this.owner.fieldCombo.getSelectedItem();
		// With no field chosen nothing is linked and the dialog stays open.
		if (o == null) return;
		NamedValue field = (NamedValue) o;

		// The box with the lower sort index becomes the parent. Example: source at 0, target at 2
		// gives target CONTAINED, source NONE, the field value as the target's second line, and
		// the target added as the source's child.
		if (this.owner.sourceInfo.getSortIndex() < this.owner.targetInfo.getSortIndex()) {
			if (this.owner.sourceInfo.getSortIndex() != 0) {
				this.owner.targetInfo.referType="CONTAINED";
			} else {
				this.owner.targetInfo.referType="CONTAINED";
				this.owner.sourceInfo.referType="NONE";
			}
			this.owner.targetInfo.setSecondLine(field.value);
			this.owner.sourceInfo.addChild(this.owner.targetInfo);
		} else if (this.owner.sourceInfo.getSortIndex() > this.owner.targetInfo.getSortIndex()) {
			if (this.owner.targetInfo.getSortIndex() != 0) {
				this.owner.sourceInfo.referType="POINT";
			} else {
				this.owner.sourceInfo.referType="POINT";
				this.owner.targetInfo.referType="NONE";
			}
			this.owner.sourceInfo.setSecondLine(field.value);
			this.owner.targetInfo.addChild(this.owner.sourceInfo);
		}
		this.owner.okButtonActionPerformed(e);
	}

}
