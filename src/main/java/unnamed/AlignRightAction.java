/*
 * Toolbar listener that right-aligns the current selection in the manager's table, then repaints
 * the design pane so the change shows.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarTableManage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AlignRightAction implements ActionListener {
	private JToolBarTableManage manager=null;
	public AlignRightAction(JToolBarTableManage manage){
		this.manager=manage;
	}
	
	public final void actionPerformed(ActionEvent e) {
		// Does nothing while the manager has no table.
		if(this.manager.table==null)return;
		this.manager.table.selectedAlignToRight();
		this.manager.designPane.repaint();
	}
}
