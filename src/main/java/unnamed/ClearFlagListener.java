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
		// Appends the row at the end; SetFlagListener inserts at the selection.
		owner.insertDataRow(-1, true, false);

	}

}
