/*
 * Action listener that calls the push property dialog's moveRowDown with 0 and the push grid's
 * currently selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RowActionListener implements ActionListener{

	private PushPropertyDialog frame;
	
	RowActionListener(PushPropertyDialog frame){
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		PushPropertyDialog _this = this.frame;
		
		_this.moveRowDown(0, _this.pushGrid.getSelectedRow());
	}

}
