package unnamed;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * The checkable list shown in a CheckListPopup2. Check state lives in the NamedItem3 elements and
 * is drawn by the popup's cell renderer; the popup's mouse handler toggles it.
 */
final class CheckList extends JList {
	private CheckListPopup2 popup;

	CheckList(CheckListPopup2 popup, ListModel model) {
		super(model);
		this.popup = popup;
	}
}
