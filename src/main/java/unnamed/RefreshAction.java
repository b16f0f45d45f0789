package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {
	
	private ExpressionAssistDialog owner;
	
	RefreshAction(ExpressionAssistDialog owner){
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Redraws the formula area of the dialog's editor panel.
		this.owner.editorPanel.formulaArea.refresh();
	}

}
