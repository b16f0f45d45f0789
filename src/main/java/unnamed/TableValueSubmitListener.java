package unnamed;

import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 确定: writes the rows back into the dialog's formula as "key:formula" pairs joined by ':', in row
 * order, and closes the dialog. Rows with a blank key, such as the empty input row, are left out.
 */
final class TableValueSubmitListener implements ActionListener {
	private LinkFormulaDialog2 owner;

	TableValueSubmitListener(LinkFormulaDialog2 owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.grid.endEditing();
		StringBuilder formula = new StringBuilder();
		for (int row = 1; row < this.owner.grid.getRowCount(); ++row) {
			Object key = this.owner.grid.getModel().getValueAt(row, 1);
			if (key == null || StringUtil.isBlankOrNull(key.toString())) {
				continue;
			}
			Object value = this.owner.grid.getModel().getValueAt(row, 2);
			if (formula.length() > 0) {
				formula.append(':');
			}
			formula.append(key.toString()).append(':').append(value == null ? "" : value.toString());
		}
		this.owner.formula = formula.toString();
		this.owner.dispose();
	}
}
