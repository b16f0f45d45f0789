package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelAction implements ActionListener {

	private TextEditDialog dialog;

    CancelAction(TextEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// Closes without touching dialog.text, so its previous value stays.
		dialog.dispose();
	}

	
}
