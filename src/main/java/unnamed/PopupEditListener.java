/*
 * On a right-click over a selected toggle button, shows a popup with a single "修改" item whose
 * action goes to a NewDialogListener bound to this listener. Clicks with any other button, or on
 * an unselected toggle, do nothing.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * 弹出修改页面的动作监听.
 */
final class PopupEditListener extends MouseAdapter {
	private JToggleButton toggle;
	final PolygonTemplateDialog owner;

	PopupEditListener(PolygonTemplateDialog owner, JToggleButton toggle) {
		super();
		this.owner = owner;
		this.toggle = toggle;
	}

	public final void mouseClicked(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON3) {
			if (toggle.isSelected()) {
				final JPopupMenu menu = new JPopupMenu();
				JMenuItem item = new JMenuItem("修改");
				menu.add(item);
				menu.show(this.toggle, evt.getX(), evt.getY());
				item.addActionListener(new NewDialogListener(this));
			}
		}
	}
}
