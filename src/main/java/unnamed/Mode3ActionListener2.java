/*
 * Action listener that sets the owning BillFormEditorPanel's cell field type to 3 whenever it
 * fires.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class Mode3ActionListener2 implements ActionListener {
	private BillFormEditorPanel owner;

	Mode3ActionListener2(BillFormEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.setCellFieldType(3);
	}
}
