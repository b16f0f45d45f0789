/*
 * Copies the combo box's selected item text into its tooltip on each item state change; a null or
 * empty selection leaves the previous tooltip in place.
 */
package unnamed;

final class ComboTooltipListener implements java.awt.event.ItemListener {

	ComboTooltipListener(SqlConditionDialog dialog,javax.swing.JComboBox box) {
		this.box = box;
	}



	@Override
	public final void itemStateChanged(java.awt.event.ItemEvent e) {
		if(box.getSelectedItem() != null && !box.getSelectedItem().toString().equals("")) {
			box.setToolTipText(box.getSelectedItem().toString());
		}
	}

	private javax.swing.JComboBox box;
}
