/*
 * Swing action with two possible owners. Built with a relation map panel, it reloads that panel;
 * built with an expression assist dialog, it redoes the last edit in the dialog's formula area.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {
	
	private ExpressionAssistDialog owner;
	private RelationMapPanel panel;
	
	RefreshAction(ExpressionAssistDialog owner){
		this.owner = owner;
	}

	RefreshAction(RelationMapPanel panel){
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The relation map panel reloads its nodes.
		if (this.owner == null) {
			this.panel.reload();
			return;
		}
		this.owner.editorPanel.formulaArea.redo();
	}

}
