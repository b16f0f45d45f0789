/*
 * Confirm action for the chart properties dialog. It copies the current selections and field texts
 * into the dialog's plain fields, sets confirmed, then disposes the dialog, so callers can read
 * the results after the window closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogConfirmListener3 implements ActionListener{

	private ChartPropertiesDialog dialog;
	
	DialogConfirmListener3(ChartPropertiesDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		Object selectedItem = this.dialog.chartTypeCombo.getSelectedItem();
		// With no selection the previous chartTypeIndex is kept; otherwise the item must be an
		// IndexedText, and its index is stored.
		if (selectedItem != null) {
			IndexedText selectedChartType = (IndexedText) selectedItem;
			this.dialog.chartTypeIndex = selectedChartType.index;
		}
		int dataSourceType = this.dialog.dataSourceCombo.getSelectedIndex();
		// Only indices 0 to 2 are copied; -1 (no selection) or any other index leaves
		// dataSourceIndex unchanged.
		switch (dataSourceType) {
			case (0): {
				this.dialog.dataSourceIndex = 0;
				break;
			}
			case (1): {
				this.dialog.dataSourceIndex = 1;
				break;
			}
			case (2): {
				this.dialog.dataSourceIndex = 2;
				break;
			}
		}
		
		
		this.dialog.rowRangeText = this.dialog.rowRangeField.getText();
		this.dialog.columnRangeText = this.dialog.columnRangeField.getText();
		
		this.dialog.projectLabelPosText = this.dialog.projectLabelPosField.getText();
		this.dialog.seriesLabelPosText = this.dialog.seriesLabelPosField.getText();
		
		this.dialog.title = this.dialog.titleField.getText();
		this.dialog.projectName = this.dialog.projectNameField.getText();
		this.dialog.seriesName = this.dialog.seriesNameField.getText();
		
		this.dialog.visibleFlag = this.dialog.seriesInRowCheck.isSelected();
		this.dialog.borderCheck.isSelected();
		

		// This is set just before disposal, after every field above has been copied.
		this.dialog.confirmed = true;
		this.dialog.dispose();
	}

}
