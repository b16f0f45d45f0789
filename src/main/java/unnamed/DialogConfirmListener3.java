package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK handler: copies the dialog's controls into its result fields, sets confirmed, then disposes
 * the dialog.
 */
final class DialogConfirmListener3 implements ActionListener{

	private ChartPropertiesDialog dialog;
	
	DialogConfirmListener3(ChartPropertiesDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		ChartPropertiesDialog _this = this.dialog;
		
		Object selectedItem = _this.chartTypeCombo.getSelectedItem();
		// With no selection the previous chart type index is kept.
		if (selectedItem != null) {
			IndexedText selectedChartType = (IndexedText) selectedItem;
			_this.chartTypeIndex = selectedChartType.index;
		}
		int dataSourceType = _this.dataSourceCombo.getSelectedIndex();
		// Only indices 0 to 2 are copied; no selection (-1) or any other index leaves
		// dataSourceIndex unchanged.
		switch (dataSourceType) {
			case (0): {
				_this.dataSourceIndex = 0;
				break;
			}
			case (1): {
				_this.dataSourceIndex = 1;
				break;
			}
			case (2): {
				_this.dataSourceIndex = 2;
				break;
			}
		}
		
		
		_this.rowRangeText = _this.rowRangeField.getText();
		_this.columnRangeText = _this.columnRangeField.getText();
		
		_this.projectLabelPosText = _this.projectLabelPosField.getText();
		_this.seriesLabelPosText = _this.seriesLabelPosField.getText();
		
		_this.title = _this.titleField.getText();
		_this.projectName = _this.projectNameField.getText();
		_this.seriesName = _this.seriesNameField.getText();
		
		_this.visibleFlag = _this.seriesInRowCheck.isSelected();
		_this.borderCheck.isSelected();
		

		// confirmed is set before dispose, so it is already true when the window closes.
		_this.confirmed = true;
		_this.dispose();
	}

}
