/*
 * On each action event, rebuilds the owner's value editor in the panel from the current selections
 * of the two combo boxes; neither list's contents are changed.
 */
package unnamed;

final class ComboSelectionListener3 implements java.awt.event.ActionListener {

	ComboSelectionListener3(SqlConditionDialog owner,javax.swing.JPanel panel,javax.swing.JComboBox firstBox,javax.swing.JComboBox secondBox) {
		this.owner = owner;
		this.panel = panel;
		this.firstBox = firstBox;
		this.secondBox = secondBox;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		owner.refreshValueEditor(panel,firstBox.getSelectedItem(),secondBox.getSelectedItem());
	}

	private SqlConditionDialog owner;
	private javax.swing.JPanel panel;
	private javax.swing.JComboBox firstBox;
	private javax.swing.JComboBox secondBox;
}
