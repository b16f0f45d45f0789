/*
 * Button action for a tab header. With iconMode 1 it fires item-new for the header's content; with
 * any other value it fires item-close.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ItemNewCloseListener implements ActionListener {

	private TabCloseHeader header;

	ItemNewCloseListener(TabCloseHeader header) {
		this.header = header;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if (this.header.iconMode == 1)
			this.header.listener.fireItemNew(this.header.content);
		else
			this.header.listener.fireItemClose(this.header.content);
	}

}
