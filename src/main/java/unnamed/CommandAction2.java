/*
 * Swing action that sends command 301 to its FormDesignerPanel each time it is performed. The
 * second constructor ignores its byte and behaves like the first.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CommandAction2 extends AbstractAction {
	private FormDesignerPanel target = null;
	
	CommandAction2(FormDesignerPanel formDesignerPanel) {
		super();
		
		this.target = formDesignerPanel;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		this.target.doCmd(301);
	}

	CommandAction2(FormDesignerPanel formDesignerPanel, byte marker) {
		this(formDesignerPanel);
	}
}
