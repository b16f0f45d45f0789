package unnamed;

import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;

import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;

/**
 * Right-click menu of a template button in the bill designer's template bar. Its delete item
 * removes the template from the template file and the button from the bar.
 */
final class TemplatePanel extends MouseAdapter {
	BaseDesignToolBar templatePane = null;
	CmdToggleButton selectedItem = null;
	JPopupMenu popupMenu = null;
	private JMenuItem deleteMenuItem = null;
	Document document = null;
	IMetaResourceResolver fileSaver = null;
	String filePath = null;

	TemplatePanel(BillDesignPanel2 owner, BaseDesignToolBar templatePane, CmdToggleButton selectedItem, JPopupMenu popupMenu,
			JMenuItem deleteMenuItem, Document document, IMetaResourceResolver fileSaver, String filePath) {
		this.templatePane = templatePane;
		this.selectedItem = selectedItem;
		this.popupMenu = popupMenu;
		this.deleteMenuItem = deleteMenuItem;
		this.document = document;
		this.fileSaver = fileSaver;
		this.filePath = filePath;
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
		if (event.getButton() != MouseEvent.BUTTON3) {
			this.popupMenu.setVisible(false);
			return;
		}
		this.popupMenu.setLocation(event.getXOnScreen() - 3, event.getYOnScreen() - 3);
		this.popupMenu.setBounds(this.popupMenu.getX(), this.popupMenu.getY(), 200, 30);
		this.popupMenu.setVisible(true);
		for (ActionListener listener : this.deleteMenuItem.getActionListeners()) {
			this.deleteMenuItem.removeActionListener(listener);
		}
		this.deleteMenuItem.addActionListener(new TemplateDeleteListener2(this));
	}
}
