package unnamed;

final class ComboModelUpdateListener implements java.awt.event.ActionListener {

	ComboModelUpdateListener(SqlConditionDialog paramGLDialog,javax.swing.JComboBox paramJComboBox1,javax.swing.JComboBox paramJComboBox2,javax.swing.JPanel paramJPanel) {
		this.owner = paramGLDialog;
		this.targetBox = paramJComboBox1;
		this.sourceBox = paramJComboBox2;
		this.panel = paramJPanel;
	}



	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		// Rebuilds the target's items from the columns of the source selection; the new model
		// selects its first item, or none if empty.
		targetBox.setModel(new javax.swing.DefaultComboBoxModel(owner.getColumnNames(sourceBox.getSelectedItem())));
		// Source comes first here, the reverse of the constructor's argument order.
		owner.refreshValueEditor(panel,sourceBox.getSelectedItem(),targetBox.getSelectedItem());
	}

	private SqlConditionDialog owner;
	private javax.swing.JComboBox targetBox;
	private javax.swing.JComboBox sourceBox;
	private javax.swing.JPanel panel;
}
