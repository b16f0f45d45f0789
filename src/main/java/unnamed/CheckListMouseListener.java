/*
 * Handles mouse events on the list of a check-list popup. A double click closes the combo popup. A
 * release inside the square check area at the left of a cell toggles the selected item, and shift
 * extends the previous check state over a range. The editor text is then rebuilt from every
 * checked label. lastIndex and lastChecked carry state from one release to the next.
 */
package unnamed;

import com.vellelia.myerp.billform.inplace.InplaceCheckListComboBox;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ListModel;

/**
 * CheckListPopup 列表的鼠标监听器
 * 
 */
final class CheckListMouseListener implements MouseListener {
	private int lastIndex = -1;
	private boolean lastChecked = false;
	private CheckListPopup owner = null;

	private CheckListMouseListener(CheckListPopup owner) {
		this.owner = owner;
		this.lastIndex = -1;
		this.lastChecked = false;
	}

	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			this.owner.box.checkListComboBox.setPopupVisible(false);
		}
	}

	public final void mousePressed(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
		if (e.getSource() != this.owner.getList()) {
			return;
		}

		Point loc = e.getPoint();
		int index = this.owner.getList().locationToIndex(loc);
		Rectangle r = this.owner.getList().getCellBounds(index, index);
		if (r == null) {
			return;
		}
		// The hit area becomes a square as tall as the row at the cell's left edge, so a 200x18
		// cell tests only its first 18x18 pixels and clicks on the label text toggle nothing.
		r.width = r.height;

		if (r.contains(loc)) {
			// From here the list's selected index is used rather than the index under the pointer.
			index = this.owner.getList().getSelectedIndex();
			KeyLabelPair item = (KeyLabelPair) this.owner.box.checkListComboBox
			        .getItemAt(index);
			boolean checked = !item.checked;
			this.owner.box.setItemChecked(index, checked);
			// With shift held after an earlier toggle, every item from the lower to the higher
			// index, inclusive, gets the previous state. This overrides the toggle just made. For
			// example, if item 2 was checked last, a shift release on item 5 checks items 2 to 5.
			if (e.isShiftDown() && this.lastIndex != -1 && this.lastIndex != index) {
				int start;
				int end;
				if (index < this.lastIndex) {
					start = index;
					end = this.lastIndex;
				} else {
					start = this.lastIndex;
					end = index;
				}

				for (int i = start; i <= end; ++i) {
					this.owner.box.setItemChecked(i, this.lastChecked);
				}

				checked = this.lastChecked;
			}

			ListModel model = this.owner.getList().getModel();
			String text = "";

			// Labels of checked items are joined with ";" in list order, giving "" when none is
			// checked.
			for (int i = 0; i < model.getSize(); ++i) {
				item = (KeyLabelPair) model.getElementAt(i);
				if (item.checked) {
					if (text.length() > 0) {
						text = text + ";" + item.getLabel();
					} else {
						text = item.getLabel();
					}
				}
			}

			this.owner.comboBox.setSelectedIndex(this.owner.getList().getSelectedIndex());
			((ComboTextEditor) this.owner.comboBox.getEditor()).getTextField()
			        .setText(text);
			this.owner.getList().repaint();
			// Remembered as the anchor and state for the next shift release.
			this.lastIndex = index;
			this.lastChecked = checked;
		}
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	/**
	 * Package-visible constructor that delegates to the private one.
	 */
	CheckListMouseListener(CheckListPopup popup, byte b) {
		this(popup);
	}
}
