/*
 * Wraps the owning menu's table and append item in a command, runs it through the table's command
 * invoker, and then repaints the design pane.
 */
package unnamed;

import com.vellelia.myerp.printvo.PrintCmdInvoker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintButtonListener implements ActionListener{
	private AppendInfoPopupMenu owner;
	
	PrintButtonListener(AppendInfoPopupMenu owner){
		this.owner = owner;		
	}
	
	public final void actionPerformed(ActionEvent evt){		
		AppendInfoCommand2 cmd = new AppendInfoCommand2(
				owner.table, owner.appendInfo);
		PrintCmdInvoker invoker = owner.table.getCmdInvoker();
		invoker.execute(cmd);
		owner.designPane.repaint();
	}
}
