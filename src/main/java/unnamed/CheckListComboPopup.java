package unnamed;

import com.vellelia.myerp.billform.prop.JCheckList;

import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Popup of a JCheckList: releasing the mouse over an item's check box toggles the item and the
 * editor shows the keys of the checked items.
 */
public final class CheckListComboPopup extends BasicComboPopup {
	final JList list;
	final JCheckList owner;
	final JComboBox comboBox;
	final JCheckList checkList;
	private MouseListener mouseListener;

	public CheckListComboPopup(JCheckList checkList) {
		super(checkList);
		this.list = getList();
		this.owner = checkList;
		this.comboBox = checkList;
		this.checkList = checkList;
	}

	@Override
	protected final MouseListener createListMouseListener() {
		if (this.mouseListener == null) {
			this.mouseListener = new CheckListMouseListener2(this, (byte) 0);
		}
		return this.mouseListener;
	}
}
