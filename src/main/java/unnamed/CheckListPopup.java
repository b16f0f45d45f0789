/*
 * A combo box popup for a check-list combo, whose list mouse handling comes from a custom listener
 * tied back to this popup.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.InplaceCheckListComboBox;

import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

public final class CheckListPopup extends BasicComboPopup {
	JComboBox comboBox = null;
	private CheckListMouseListener mouseListener = new CheckListMouseListener(
			this, (byte) 0);
	final InplaceCheckListComboBox box;

	public CheckListPopup(InplaceCheckListComboBox pBox, JComboBox pComboBox) {
		super(pComboBox);
		this.box = pBox;
		this.comboBox = pComboBox;
	}

	@Override
	protected final MouseListener createListMouseListener() {
		// BasicComboPopup's constructor asks for the list mouse listener before this subclass's
		// field initializers run, so the field can still be null here.
		if (this.mouseListener == null) {
			this.mouseListener = new CheckListMouseListener(this, (byte) 0);
		}

		return this.mouseListener;
	}

}
