/*
 * Shows a checkable list of NamedItem3 entries in a lightweight, non-focusable popup with a
 * vertical-only scroll pane. Items enter through addItem into a mutable combo box model, and each
 * item's selected flag holds its checked state, which setItemChecked changes and can report to a
 * RowSelectionHelper. showPopup sizes the popup to its rendered content and fits it into the
 * usable screen area near the requested point. One ListSelectionMouseHandler receives both mouse
 * and motion events, and a Swing Timer firing ModeSwitchListener every 100 ms drives
 * auto-scrolling, while the protected helpers move the selection and convert events into list
 * coordinates.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.MutableComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

@SuppressWarnings({"serial", "unchecked", "rawtypes"})
public final class CheckListPopup2 extends JPopupMenu {

	// Shared by all instances and painted around the popup in place of the scroll pane's border.
	private static Border BORDER = new LineBorder(Color.BLACK, 1);

	protected JList list;
	private JComponent owner = null;
	
	private JScrollPane scrollPane;
	private ListSelectionMouseHandler mouseHandler;
	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;

	private RowSelectionHelper listener = null;

	/** A Timer used while scrolling the popup list. */
	private Timer scrollTimer;

	protected boolean keepScrolling = false;

	/** <code>true</code> if a scroll is in progress, else <code>false</code> */
	protected boolean scrolling = false;

	/** The direction of a scroll: 0 up, 1 down */
	protected int scrollDirection = 0;

	public final void showPopup(int x, int y) {
		Dimension dim = this.owner.getSize();		
		{
			// minimumSize is the same object as dim, a fresh Dimension from getSize, so the
			// setSize below replaces the owner's size with the content size that later becomes
			// popupSize.
			Dimension minimumSize = dim;
			int newWidth = 0;

			ListModel model = this.list.getModel();
			int modelSize = model.getSize();
			Object value;

			ListCellRenderer renderer = list.getCellRenderer();
			Component c;
			int width;
			// The width is the largest preferred width of any item rendered unselected and
			// unfocused, plus the left and right insets of whichever scroll pane borders are set.
			for (int i = 0; i < modelSize; i++) {
				value = list.getModel().getElementAt(i);
				c = renderer.getListCellRendererComponent(list, value, i, false, false);
				width = c.getPreferredSize().width;
				newWidth = Math.max(newWidth, width);
			}

			if (0 == newWidth) {
				newWidth = 0;
			} else {
				// Add the border insets to the width
				Border border = this.scrollPane.getViewportBorder();
				if (null != border) {
					Insets borderInsets = border.getBorderInsets(null);
					newWidth += borderInsets.left + borderInsets.right;
				}
				border = this.scrollPane.getBorder();
				if (null != border) {
					Insets borderInsets = border.getBorderInsets(null);
					newWidth += borderInsets.left + borderInsets.right;
				}
			}

			int rowCount = Math.min(this.list.getModel().getSize(), this.list.getModel().getSize());
			int height = 0;

			renderer = this.list.getCellRenderer();
			value = null;

			// The height is the sum of every item's rendered preferred height plus the vertical
			// border insets; an empty list gives zero in both directions.
			for (int i = 0; i < rowCount; i++) {
				value = list.getModel().getElementAt(i);
				c = renderer.getListCellRendererComponent(list, value, i, false, false);

				height += c.getPreferredSize().height;
			}

			if (height == 0) {
				height = 0;
			} else {
				// Add the border insets to the height
				Border border = this.scrollPane.getViewportBorder();
				if (null != border) {
					Insets borderInsets = border.getBorderInsets(null);
					height += borderInsets.top + borderInsets.bottom;
				}
				border = this.scrollPane.getBorder();
				if (null != border) {
					Insets borderInsets = border.getBorderInsets(null);
					height += borderInsets.top + borderInsets.bottom;
				}
			}

			minimumSize.setSize(newWidth, height);

		}
		Dimension popupSize = dim;
		Point location;

		{
			int _x = x;
			int _y = y;
			int _width = popupSize.width;
			int _height = popupSize.height;

			Dimension tdim;
			Rectangle screenBounds;

			// Calculate the desktop dimensions relative to the owner.
			GraphicsConfiguration gc = this.owner.getGraphicsConfiguration();
			Point p = new Point();
			// Converting the origin from the screen gives the screen's top-left corner in owner
			// coordinates, so screenBounds and y are compared in the same space.
			SwingUtilities.convertPointFromScreen(p, this.owner);

			if (gc != null) {
				// Use the usable screen area of the graphics configuration
				Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
				screenBounds = gc.getBounds();
				screenBounds.width -= (insets.left + insets.right);
				screenBounds.height -= (insets.top + insets.bottom);
				screenBounds.x += (p.x + insets.left);
				screenBounds.y += (p.y + insets.top);
			} else {
				Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

				tdim = screenSize;
				screenBounds = new Rectangle(p, tdim);
			}

			// Determine the necessary adjustments
			int adjustmentX = 0;
			int adjustmentY = _y;

			// When fewer than 200 pixels remain below y, the height limit becomes the larger of
			// that space and -screenBounds.y, the distance from the screen's top down to the
			// owner's origin.
			int spaceBelow = (screenBounds.y + screenBounds.height) - _y;

			if (spaceBelow < 200)
				spaceBelow = Math.max(spaceBelow, -screenBounds.y);

			int maximumHeight = Math.min(spaceBelow, _height);
			// If the popup does not fit below y, it is moved up so its bottom sits at y. Example:
			// the screen spans -300 to 500 in owner coordinates, y is 400 and the content height
			// is 250. The space below is 100, raised to 300, the height stays 250, and the popup
			// spans 150 to 400. With a content height of 80 it stays at 400.
			if (maximumHeight > (screenBounds.y + screenBounds.height) - _y) {
				adjustmentY = -maximumHeight + _y;
			}


			Rectangle bounds = new Rectangle(_x + adjustmentX, adjustmentY, _width, maximumHeight);
			Dimension maxSize = bounds.getSize();

			location = bounds.getLocation();

			// Pinning the minimum, preferred and maximum size makes the layout give the scroll
			// pane exactly this size; the width is not clamped to the screen.
			scrollPane.setMaximumSize(maxSize);
			scrollPane.setPreferredSize(maxSize);
			scrollPane.setMinimumSize(maxSize);
			this.list.revalidate();

		}
		show(this.owner, location.x, location.y);
	}

	public final void hide() {
	}

	public final void setListener(RowSelectionHelper listener) {
		this.listener = listener;
	}

	public CheckListPopup2(JComponent owner) {
		super();
		setName("CheckList.popup");
		setLightWeightPopupEnabled(true); // 关键在这里，设置是轻量级组件
		this.owner = owner;

		// addItem needs a MutableComboBoxModel, which DefaultComboBoxModel is.
		list = new CheckList(this, new DefaultComboBoxModel());
		list.setName("CheckList.list");
		list.setSelectionForeground(UIManager.getColor("ComboBox.selectionForeground"));
		list.setSelectionBackground(UIManager.getColor("ComboBox.selectionBackground"));
		list.setBorder(null);
		list.setCellRenderer(new CheckBoxListCellRenderer());
		list.setFocusable(false); // 不能有焦点
		list.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);

		// getMouseHandler returns the same lazily created handler both times, so one object
		// receives clicks and motion.
		if ((mouseListener = getMouseHandler()) != null) {
			list.addMouseListener(mouseListener);
		}
		if ((mouseMotionListener = getMouseHandler()) != null) {
			list.addMouseMotionListener(mouseMotionListener);
		}

		scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setHorizontalScrollBar(null);
		scrollPane.setName("CheckList.scrollPane");

		scrollPane.setFocusable(false); // 不能有焦点
		scrollPane.getVerticalScrollBar().setFocusable(false);
		scrollPane.setBorder(null); // 默认有一个BORDER

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setBorderPainted(true);
		this.setBorder(BORDER);
		this.setOpaque(false);

		this.add(scrollPane); // 去掉了scrollPane的BORDER，手工再给加上去
		this.setDoubleBuffered(true);

		this.setFocusable(false); // 不能有焦点

	}

	private ListSelectionMouseHandler getMouseHandler() {
		if (mouseHandler == null) {
			mouseHandler = new ListSelectionMouseHandler(this, (byte) 0);
		}
		return mouseHandler;
	}

	public final void setItemChecked(int i, boolean checked) {
		this.setItemChecked(i, checked, false);
	}

	// The element at i must be a NamedItem3. The listener is told only when isSelectRow is true
	// and a listener is set; the two-argument form never tells it.
	public final void setItemChecked(int i, boolean checked, boolean isSelectRow) {
		NamedItem3 item = (NamedItem3) list.getModel().getElementAt(i);
		item.selected = checked;
		if (isSelectRow && listener != null) {
			listener.selectRow(i, checked);
		}
	}

	public final boolean isItemChecked(int i) {
		NamedItem3 item = (NamedItem3) list.getModel().getElementAt(i);
		return item.selected;
	}

	public final int getItemCount() {
		return list.getModel().getSize();
	}

	public final String getItemLabel(int i) {
		NamedItem3 item = (NamedItem3) list.getModel().getElementAt(i);
		return item.name;
	}

	public final void addItem(String receiverType, String key) {
		// New items start unchecked.
		NamedItem3 item = new NamedItem3(receiverType, key, false);

		ListModel model = list.getModel();
		if (model instanceof MutableComboBoxModel) {
			((MutableComboBoxModel) list.getModel()).addElement(item);
		} else {
			throw new RuntimeException("Cannot use this method with a non-Mutable data model.");
		}
	}

	public final boolean isFocusTraversable() {
		return false;
	}

	/**
	 * Starts a Timer to handle scrolling of the popup list.
	 * 
	 * @param dir
	 *            0 for up, 1 for down.
	 */
	protected final void startScrolling(int dir) {
		// A running timer is stopped before a new one is made, so only one timer drives scrolling
		// at a time.
		if (scrolling) {
			scrollTimer.stop();
		}

		scrolling = true;
		if (dir == 0) {
			scrollDirection = 0;
			// Direction 0 selects the item under the top edge of the visible area, and direction 1
			// the item 3 pixels above the bottom edge; each then gets a 100 ms timer that carries
			// its direction.
			Point point = new Point(1, 1);
			point = SwingUtilities.convertPoint(scrollPane, point, list);
			int index = list.locationToIndex(point);
			list.setSelectedIndex(index);
			scrollTimer = new Timer(100, new ModeSwitchListener(this, 0));
		} else if (dir == 1) {
			scrollDirection = 1;
			Dimension size = scrollPane.getSize();
			Point point = new Point(1, size.height - 1 - 2);
			point = SwingUtilities.convertPoint(scrollPane, point, list);
			int index = list.locationToIndex(point);
			list.setSelectedIndex(index);
			scrollTimer = new Timer(100, new ModeSwitchListener(this, 1));
		}

		scrollTimer.start();

	}

	/** Stops a Timer when it is scrolling the popup list. */
	protected final void stopScrolling() {
		scrolling = false;

		// Does nothing when no timer exists.
		if (scrollTimer != null) {
			scrollTimer.stop();
			scrollTimer = null;
		}
	}

	/**
	 * Selects the previous item in the list and scrolls it into view.
	 */
	protected final void selectPrevious() {
		int index = list.getSelectedIndex();
		// Does nothing at index 0 or with no selection, index -1.
		if (index > 0) {
			list.setSelectedIndex(index - 1);
			list.ensureIndexIsVisible(index - 1);
		}
	}

	/**
	 * Selects the next item in the list and scrolls it into view.
	 */
	protected final void selectNext() {
		int index = list.getSelectedIndex();
		int lastItemIndex = list.getModel().getSize() - 1;
		// With no selection, index -1, and a non-empty list this selects item 0; at the last item
		// it does nothing.
		if (index < lastItemIndex) {
			list.setSelectedIndex(index + 1);
			list.ensureIndexIsVisible(index + 1);
		}
	}

	/* MouseEvent Conversion Convenience Methods */

	/**
	 * Converts a MouseEvent's coordinates to the list's coordinates. The event's source is kept.
	 */
	protected final MouseEvent convertMouseEvent(MouseEvent e) {
		Point p = SwingUtilities.convertPoint((Component) e.getSource(), e.getPoint(), list);

		// The copy keeps the source, time, modifiers and screen position, but it reports no
		// button.
		MouseEvent newEvent = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(),
				e.getModifiers(), p.x, p.y, e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(),
				e.isPopupTrigger(), MouseEvent.NOBUTTON);

		return newEvent;
	}

	/* Protected ListSelectionHandling Convenience Methods */

	/**
	 * Sets the appropriate list selection based on a MouseEvent's location.
	 */
	protected final void updateSelection(MouseEvent e, boolean isSelectionChanged) {
		Point p = e.getPoint();

		if (list == null) {
			return;
		}

		int newIndex = list.locationToIndex(p);
		// locationToIndex gives -1 when it finds no cell, as with an empty list; a point above the
		// list then maps to 0 and any other point to the last index.
		if (newIndex == -1) {
			if (p.y < 0) {
				newIndex = 0;
			} else {
				newIndex = list.getModel().getSize() - 1;
			}
		}

		// The selection is set only when it changes, which avoids extra selection events.
		if (list.getSelectedIndex() != newIndex) {
			list.setSelectedIndex(newIndex);
		}

	}

}
