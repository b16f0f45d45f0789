/*
 * Each time the search field fires an action, the dialog's formula list is filtered by the field's
 * current text.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextFieldEnterListener implements ActionListener {
	
	private ExpressionAssistDialog owner;
	
	TextFieldEnterListener(ExpressionAssistDialog owner){
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String text = this.owner.formulaSearchField.getText();
		this.owner.filterFormulas(text);
	}

}
