/*
 * Inserts a data row at the grid's selected row with both flags true; ClearFlagListener passes
 * false for the last flag.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SetFlagListener implements ActionListener{

	private TransferFieldPanel owner;
			
	SetFlagListener(TransferFieldPanel owner){
		this.owner = owner;
	}
			
	@Override
	public void actionPerformed(ActionEvent e) {
		this.owner.insertDataRow(this.owner.grid.getSelectedRow(), true, true);
	}

}
