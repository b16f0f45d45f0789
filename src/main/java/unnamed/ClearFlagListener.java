package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearFlagListener implements ActionListener{

	private TransferFieldPanel owner;
	
	ClearFlagListener(TransferFieldPanel owner){
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Passes false for the one-row-up shift; SetFlagListener passes true.
		owner.insertDataRow(owner.grid.getSelectedRow(), true, false);

	}

}
