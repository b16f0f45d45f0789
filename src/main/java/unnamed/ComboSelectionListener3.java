package unnamed;

final class ComboSelectionListener3 implements java.awt.event.ActionListener {

	ComboSelectionListener3(SqlConditionDialog paramGLDialog,javax.swing.JPanel paramJPanel,javax.swing.JComboBox paramJComboBox1,javax.swing.JComboBox paramJComboBox2) {
		this.owner = paramGLDialog;
		this.panel = paramJPanel;
		this.firstBox = paramJComboBox1;
		this.secondBox = paramJComboBox2;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		// Selections are passed in constructor order, first box then second, so the value editor
		// in panel matches both.
		owner.refreshValueEditor(panel,firstBox.getSelectedItem(),secondBox.getSelectedItem());
	}

	private SqlConditionDialog owner;
	private javax.swing.JPanel panel;
	private javax.swing.JComboBox firstBox;
	private javax.swing.JComboBox secondBox;
}
