package unnamed;

import com.vellelia.myerp.uicontroldesign.toolbar.IToolHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Tool bar painting its buttons (ToolButtonModel) in one row: action buttons first, then the
 * mode items added with addMode, which switch the perspective through the handler.
 * A button shows its icon when enabled and its pressedIcon (the disabled image) otherwise.
 */
public class ActionToolBar extends JComponent {

	private static final int BUTTON_SIZE = 26;
	private static final int GAP = 2;

	IToolHandler perspectiveHost;
	ArrayList buttons = new ArrayList();
	/** Width the enclosing layout gives the bar; buttons that do not fit wrap to a new row. 0 means one row. */
	int layoutWidth = 0;

	public ActionToolBar(IToolHandler handler) {
		this.perspectiveHost = handler;
		ToolBarButtonMouseListener listener = new ToolBarButtonMouseListener(this);
		this.addMouseListener(listener);
		this.addMouseMotionListener(listener);
		this.setFocusable(true);
	}

	public final void addButton(ToolButtonModel button) {
		this.buttons.add(button);
		this.layoutButtons();
		this.repaint();
	}

	public final void addAction(ToolButtonModel button) {
		this.addButton(button);
	}

	public final void addItem(ToolButtonModel button) {
		this.addButton(button);
	}

	/** Adds a mode item; pressing it switches the perspective to index. */
	public final void addMode(String name, ImageIcon icon, int index) {
		SelectableItem item = new SelectableItem(name, icon, index);
		item.listener = new RequestFocusAction(this, item);
		this.addButton(item);
	}

	/** Shows the mode item of the index as selected and the other mode items as not. */
	public final void selectIndex(int index) {
		for (Iterator it = this.buttons.iterator(); it.hasNext();) {
			Object button = it.next();
			if (button instanceof SelectableItem) {
				SelectableItem item = (SelectableItem) button;
				item.state = item.index == index ? 1 : 0;
			}
		}
		this.repaint();
	}

	public final void setMode(int mode) {
		this.selectIndex(mode);
	}

	/** The button with the name, or null. */
	public final ToolButtonModel getButton(String name) {
		for (Iterator it = this.buttons.iterator(); it.hasNext();) {
			ToolButtonModel button = (ToolButtonModel) it.next();
			if (name.equals(button.name)) {
				return button;
			}
		}
		return null;
	}

	public final void setButtonEnabled(String name, boolean enabled) {
		ToolButtonModel button = this.getButton(name);
		if (button != null && button.enabled != enabled) {
			button.enabled = enabled;
			this.repaint(button.bounds);
		}
	}

	/** Whether the toggle button with the name is on. */
	public final boolean isButtonSelected(String name) {
		ToolButtonModel button = this.getButton(name);
		return button != null && button.isToggledOn();
	}

	public final void setActionEnabled(String name, boolean enabled) {
		this.setButtonEnabled(name, enabled);
	}

	/** The button under the point, or null. */
	public final ToolButtonModel buttonAt(int x, int y) {
		for (Iterator it = this.buttons.iterator(); it.hasNext();) {
			ToolButtonModel button = (ToolButtonModel) it.next();
			if (button.bounds.contains(x, y)) {
				return button;
			}
		}
		return null;
	}

	/** Lays the buttons out in rows of 34 pixels and returns the number of rows. */
	private int layoutButtons() {
		int x = GAP;
		int row = 0;
		for (Iterator it = this.buttons.iterator(); it.hasNext();) {
			ToolButtonModel button = (ToolButtonModel) it.next();
			int width = BUTTON_SIZE;
			if (button.icon != null) {
				width = Math.max(width, button.icon.getIconWidth() + 8);
			}
			if (this.layoutWidth > 0 && x > GAP && x + width > this.layoutWidth) {
				row++;
				x = GAP;
			}
			button.bounds.setBounds(x, row * 34 + (34 - BUTTON_SIZE) / 2, width, BUTTON_SIZE);
			x += width + GAP;
		}
		return row + 1;
	}

	@Override
	public Dimension getPreferredSize() {
		int rows = this.layoutButtons();
		int width = GAP;
		for (Iterator it = this.buttons.iterator(); it.hasNext();) {
			ToolButtonModel button = (ToolButtonModel) it.next();
			width = Math.max(width, button.bounds.x + button.bounds.width + GAP);
		}
		return new Dimension(width, 34 * rows);
	}

	@Override
	protected void paintComponent(Graphics g) {
		for (Iterator it = this.buttons.iterator(); it.hasNext();) {
			ToolButtonModel button = (ToolButtonModel) it.next();
			Rectangle r = button.bounds;
			ImageIcon icon = button.enabled || button.pressedIcon == null ? button.icon : button.pressedIcon;
			if (button.enabled && button.state != 0 && !(button.state == 1 && !button.isToggledOn())) {
				// hover (2, 3), pressed (4, 5) or toggled on (1)
				boolean down = button.state >= 4 || button.isToggledOn();
				g.setColor(down ? Color.GRAY : Color.LIGHT_GRAY);
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			}
			if (icon != null) {
				icon.paintIcon(this, g, r.x + (r.width - icon.getIconWidth()) / 2,
						r.y + (r.height - icon.getIconHeight()) / 2);
			} else if (button.label != null) {
				g.setColor(button.enabled ? this.getForeground() : Color.GRAY);
				g.drawString(button.label, r.x + 2, r.y + r.height - 8);
			}
		}
	}
}
