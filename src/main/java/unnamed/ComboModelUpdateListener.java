/*
 * When the source combo box fires an action, reloads the target combo box with the owner's column
 * names for the selected source item, then rebuilds the value editor in the panel from both
 * selections.
 */
package unnamed;

final class ComboModelUpdateListener implements java.awt.event.ActionListener {

	ComboModelUpdateListener(SqlConditionDialog owner,javax.swing.JComboBox targetBox,javax.swing.JComboBox sourceBox,javax.swing.JPanel panel) {
		this.owner = owner;
		this.targetBox = targetBox;
		this.sourceBox = sourceBox;
		this.panel = panel;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		targetBox.setModel(new javax.swing.DefaultComboBoxModel(owner.getColumnNames(sourceBox.getSelectedItem())));
		// Runs after the model swap, so the target's selection is the first column of the new
		// list, or null when the list is empty.
		owner.refreshValueEditor(panel,sourceBox.getSelectedItem(),targetBox.getSelectedItem());
	}

	private SqlConditionDialog owner;
	private javax.swing.JComboBox targetBox;
	private javax.swing.JComboBox sourceBox;
	private javax.swing.JPanel panel;
}
