/*
 * Combo-box handler for ExpressionAssistDialog that inserts the title of the selected TitledValue
 * into the dialog's editor panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

final class ComboSelectionListener implements ActionListener  {
	private ExpressionAssistDialog owner;
	
	public ComboSelectionListener(ExpressionAssistDialog assistDialog) {
		owner = assistDialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		// Events from other sources are ignored. The combo's items must be TitledValue instances
		// for the cast below to succeed.
		if (actionEvent.getSource() instanceof JComboBox) {
			JComboBox comboBox = (JComboBox) actionEvent.getSource();
			TitledValue titledValue = (TitledValue) comboBox.getSelectedItem();
			owner.editorPanel.insertText(titledValue.title, 1);
		}
	}
}
