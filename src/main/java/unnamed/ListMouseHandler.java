package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * After a click has changed the list's selection, tells the list's event listener how many items
 * are now selected. Nothing is sent without a listener.
 */
final class ListMouseHandler extends MouseAdapter {
	private DicListPanel list;

	ListMouseHandler(DicListPanel list) {
		this.list = list;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (this.list.eventListener != null) {
			this.list.eventListener.fireListChanged(this.list.getSelectedIndices().length);
		}
	}
}
