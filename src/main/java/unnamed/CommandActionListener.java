/*
 * Graph action that opens the bill form wizard with arguments 2 and null when fired; the helper
 * argument is not kept.
 */
package unnamed;

import java.awt.event.ActionEvent;

final class CommandActionListener extends GraphAction {
	CommandActionListener(DataMapNodeHelper helper, WorkFlowDesigner designer, DiagramElement element) {
		super(designer, element);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		BillTableActions.showBillFormWizard(2, null);
	}
}
