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
		// Passes false to ClearFlags; SetFlagListener passes true.
		owner.ClearFlags(false);

	}

}
