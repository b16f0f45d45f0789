/*
 * Toolbar listener that left-aligns the current selection in the manager's table, then repaints
 * the design pane so the change shows.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AlignLeftAction implements ActionListener {
	private  JToolBarTableManage manager=null;
	
	public AlignLeftAction(JToolBarTableManage manage){
		this.manager=manage;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// Does nothing while the manager has no table.
		if(this.manager.table==null)return;
		this.manager.table.selectedAlitnToLeft();
		this.manager.designPane.repaint();
	}
}
