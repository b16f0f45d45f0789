package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billform.inplace.InplaceCheckListComboBox;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * A check-list combo of items A, B, C, D: a click on the check mark of A, then a shift-click on
 * that of C, checks A to C, and the editor shows all three.
 */
class CheckListPopupTest {

	@Test
	void shiftClickShowsTheWholeRangeInTheEditor() {
		InplaceCheckListComboBox box = new InplaceCheckListComboBox();
		box.newInstance("check", new JPanel(), null, null, false);
		for (String label : new String[] { "A", "B", "C", "D" }) {
			box.checkListComboBox.addItem(new KeyLabelPair(label, label));
		}
		CheckListPopup popup = new CheckListPopup(box, box.checkListComboBox);
		JList list = popup.getList();
		MouseListener listener = null;
		for (MouseListener l : list.getMouseListeners()) {
			if (l instanceof CheckListMouseListener) {
				listener = l;
			}
		}
		release(list, listener, 0, 0);
		release(list, listener, 2, InputEvent.SHIFT_DOWN_MASK);
		assertEquals("A;B;C", ((ComboTextEditor) box.checkListComboBox.getEditor()).getTextField().getText());
	}

	// the press selects the item, the release on its check mark toggles it
	private static void release(JList list, MouseListener listener, int index, int modifiers) {
		list.setSelectedIndex(index);
		Rectangle cell = list.getCellBounds(index, index);
		listener.mouseReleased(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, modifiers, cell.x + 2,
				cell.y + 2, 1, false, MouseEvent.BUTTON1));
	}
}
