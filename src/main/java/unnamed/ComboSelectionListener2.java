/*
 * Inserts the label of the ExpressionEntry chosen in a combo box into the dialog's formula input,
 * passing 1 as the second argument; events from any other source are ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

public final class ComboSelectionListener2 implements ActionListener {
	private ExpressionInputDialog dialog;

	public ComboSelectionListener2(final ExpressionInputDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		if ((event.getSource() instanceof JComboBox)) {
			JComboBox<ExpressionEntry> comboBox = (JComboBox<ExpressionEntry>) event.getSource();
			ExpressionEntry entry = (ExpressionEntry) comboBox.getSelectedItem();
			this.dialog.inputUI.insertFormulaText(entry.label, 1);
		}
	}
}
