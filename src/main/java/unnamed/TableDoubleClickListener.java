/*
 * On a double click in the table, stores the last selected row as the owner's selected tab index,
 * then hides and reshows the scroll pane.
 */
package unnamed;

final class TableDoubleClickListener extends java.awt.event.MouseAdapter {

	TableDoubleClickListener(SqlConditionDialog owner,javax.swing.JTable table,javax.swing.JScrollPane scrollPane) {
		this.owner = owner;
		this.table = table;
		this.scrollPane = scrollPane;
	}



	@Override
	public final void mouseClicked(java.awt.event.MouseEvent e) {
		if(e.getSource() == table && e.getClickCount() == 2) {
			int[] selectedRows = table.getSelectedRows();
			if(selectedRows.length > 0) {
				// Takes the last of the selected rows; rows {2, 5} store 5, and an empty selection
				// leaves the index unchanged.
				if(owner.selectedTabIndex != selectedRows[selectedRows.length - 1]) {	
					owner.selectedTabIndex = selectedRows[selectedRows.length - 1];
				}
			}
			// Toggling visibility makes Swing revalidate and repaint the pane within its
			// container.
			scrollPane.setVisible(false);
			scrollPane.setVisible(true);
		}
	}

	private SqlConditionDialog owner;
	private javax.swing.JTable table;
	private javax.swing.JScrollPane scrollPane;
}
