/*
 * Mouse listener for the report design form. On a right-button click, while the form's grid has a
 * selected row above 0, it pops up a menu with one rename item at the click point. All other mouse
 * events do nothing.
 */
package unnamed;

import com.vellelia.myerp.bireport.BIReportDesignForm;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ReportRenameMouseListener implements MouseListener {
	private BIReportDesignForm designForm;

	public ReportRenameMouseListener(BIReportDesignForm form){
		super();
		this.designForm =form;
	}
	@Override
	public final void mouseClicked(MouseEvent e) {
		int row ;
		 if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
			 row = BIReportDesignForm.getGrid2(designForm).getSelectedRow();
			 // A selected row of 0 or below skips the menu.
			 if(row > 0){
				 final JPopupMenu menu = new JPopupMenu();
				 final JMenuItem itemRename = new JMenuItem("重命名");
				 menu.add(itemRename);
				 // The item's action listener is built from this listener instance.
				 itemRename.addActionListener(new NoOpActionListener2(this));
				 final Point point = e.getPoint();
				 menu.show(designForm, point.x, point.y);
			 }
		 }
	}

	@Override
	public final void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public final void mouseExited(MouseEvent e) {
		
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		
	}

}
