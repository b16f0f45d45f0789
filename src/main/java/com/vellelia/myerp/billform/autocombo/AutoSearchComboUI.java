/*
 * Drives a type-ahead combo: a text editor and an arrow button laid out inside the container, plus
 * a popup list over a filterable model that is created on first use. When the editor's settingText
 * flag is set, typing filters the model, opens the popup and preselects the first match. Applying
 * a selection copies the chosen value and label into selectedValue and the editor, then notifies
 * the registered listener. togglePopup sizes the popup and places it against the screen bounds.
 * installUI must run before the other instance methods, because it creates the editor and arrow
 * button they use.
 */
package com.vellelia.myerp.billform.autocombo;

import com.vellelia.myerp.billform.diccombo.DicComboUI;
import com.vellelia.myerp.ui.override.JYIGOBasicArrowButton;
import com.vellelia.myerp.ui.override.JYIGOComboBox;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

import unnamed.AutoSearchCombo;
import unnamed.AutoSearchComboFocusListener;
import unnamed.AutoSearchComboKeyListener;
import unnamed.AutoSearchComboMouseListener;
import unnamed.AutoSearchDocumentListener;
import unnamed.ComboActionHandler;
import unnamed.ContextPopupMenu;
import unnamed.FilterableListModel;
import unnamed.HostTextField;
import unnamed.LabelledValue;
import unnamed.NonFocusableList;
import unnamed.ThreeSectionLayout;

public class AutoSearchComboUI extends ComponentUI {
	/**
	 * Combined with minPopupHeight through Math.max, so with the values shown the popup height
	 * floor is 120.
	 */
	private static final int MINIMAL_HEIGHT = 15;

	private AutoSearchCombo container = null;
	private FocusListener focusListener = null;
	private IAutoSearchComboListener listener = null;
	/**
	 * Stays false until setEnabled is called; while false, applySelection does not fall back to
	 * the typed text.
	 */
	private boolean enabled = false;
	private JComponent owner = null;
	private boolean editable = false;
	private ThreeSectionLayout layout = null;
	private HostTextField editor = null;
	private ContextPopupMenu popup = null;
	private JYIGOBasicArrowButton arrowButton = null;
	private FilterableListModel model = null;
	private ActionListener actionListener = null;

	/*
	 * Cached "doNotCancelPopup" client property of a standard combo box arrow
	 * button.
	 */
	private static Object doNotCancelPopupValue;

	/**
	 * Holds either a LabelledValue's value or raw editor text, depending on which branch of
	 * applySelection ran.
	 */
	private Object selectedValue = null;
	private Rectangle popupBounds = new Rectangle(0, 0, 0, 0);
	private boolean popupAbove = false;

	private static int minPopupWidth = 200;
	private static int minPopupHeight = 120;
	private Dimension popupSize = new Dimension(0, 0);

	public AutoSearchComboUI(JComponent owner, boolean editable, AutoSearchCombo container, FilterableListModel model) {
		this.owner = owner;
		this.editable = editable;
		this.container = container;
		this.model = model;
	}

	@Override
	public void installUI(final JComponent c) {

		// The editor is created first, because the layout set up below needs both it and the arrow
		// button before the container is laid out.
		this.editor = new HostTextField(this.owner, this.editable);
		this.editor.getDocument().addDocumentListener(new AutoSearchDocumentListener(this));
		this.container.add(this.editor);

		this.arrowButton = new JYIGOBasicArrowButton(SwingConstants.SOUTH, UIManager.getColor("ComboBox.buttonBackground"),
				UIManager.getColor("ComboBox.buttonShadow"), UIManager.getColor("ComboBox.buttonDarkShadow"),
				UIManager.getColor("ComboBox.buttonHighlight"));

		this.arrowButton.setName("ComboBox.arrowButton");
		this.arrowButton.setEnabled(this.container.isEnabled());
		this.arrowButton.setRequestFocusEnabled(false);
		this.arrowButton.setBorderPainted(false);
		this.arrowButton.setContentAreaFilled(true);
		this.arrowButton.resetKeyboardActions();
		this.arrowButton.setInheritsPopupMenu(true);

		// Gives this button the same doNotCancelPopup marker that Swing's basic combo UI puts on
		// its own arrow button.
		this.arrowButton.putClientProperty("doNotCancelPopup", findDoNotCancelPopupValue());
		this.actionListener = new ComboActionHandler(this, (byte) 0);
		this.arrowButton.addActionListener(this.actionListener);
		this.arrowButton.setFocusable(false);
		this.container.add(this.arrowButton);

		// The arrow button is the left section, the editor fills the main section, and no right
		// component is used.
		this.layout = new ThreeSectionLayout(this.container, true, false);
		this.layout.setLeftComponent(this.arrowButton);
		this.layout.setRightComponent(null);
		this.layout.setMainComponent(this.editor);
		this.container.setLayout(this.layout);

		this.focusListener = new AutoSearchComboFocusListener(this);
		this.editor.addFocusListener(this.focusListener);

		this.editor.addKeyListener(new AutoSearchComboKeyListener(this));
	}

	public final void hidePopupIfVisible(boolean onTop) {
		if (this.isPopupVisible()) {
			this.togglePopup();
		}
	}

	public final void setModel(FilterableListModel model) {
		this.model = model;
		if (this.popup != null) {
			this.popup.dataModel = model;
		}
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.editor.setEditorEnable(enabled);
		this.arrowButton.setEnabled(enabled);
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	private static Object findDoNotCancelPopupValue() {
		if (AutoSearchComboUI.doNotCancelPopupValue == null) {
			// Double-checked lazy initialisation: only the first caller builds a throwaway combo
			// box, and later calls return the cached value.
			synchronized (DicComboUI.class) {
				if (AutoSearchComboUI.doNotCancelPopupValue == null) {
					// Borrow the value from the arrow button of a real combo box
					JYIGOComboBox comboBox = new JYIGOComboBox();
					DicBasicComboBoxUI2 basicComboBoxUI = new DicBasicComboBoxUI2();
					// setUI installs the basic UI, which creates the arrow button whose client
					// property is read next.
					comboBox.setUI(basicComboBoxUI);
					JButton arrowButton = basicComboBoxUI.getArrowButton();
					AutoSearchComboUI.doNotCancelPopupValue = arrowButton.getClientProperty("doNotCancelPopup");
				}
			}
		}
		return AutoSearchComboUI.doNotCancelPopupValue;
	}

	@Override
	public void uninstallUI(JComponent c) {
		// Detaches the action handler and the client property that installUI added, then empties
		// the popup and the container.
		this.arrowButton.removeActionListener(this.actionListener);
		this.arrowButton.putClientProperty("doNotCancelPopup", null);
		if (this.popup != null) {
			this.popup.removeAll();
			this.popup.setLayout(null);
		}
		this.container.removeAll();
	}

	private boolean isPopupVisible() {
		if ((this.popup != null) && (this.popup.isVisible())) {
			return true;
		}
		return false;
	}

	private void createPopup() {
		// Builds the popup at most once. The editor's keyHandler is pointed at the popup's list so
		// key handling can reach it, and clicks on the list go to the mouse listener.
		if (this.popup == null) {
			this.popup = new ContextPopupMenu(this.model);

			// -- let the editor know the popup's list
			this.editor.keyHandler = this.popup.itemList;

			// -- add mouse listener
			this.popup.itemList.addMouseListener(new AutoSearchComboMouseListener(this));
		}
	}

	public final void setListener(IAutoSearchComboListener listener) {
		this.listener = listener;
	}

	private void applySelection() {
		// Does nothing unless the popup and the model both exist. Otherwise the listener is
		// notified even when neither branch changed the selection.
		if ((this.popup != null) && (this.model != null)) {
			NonFocusableList list = this.popup.itemList;
			int index = list.getSelectedIndex();
			// The index must also fall inside the current filtered size: with 3 rows, index 2 is
			// used, while index 3 or -1 falls through to the typed-text branch.
			if ((index != -1) && (index < this.model.getSize())) {
				LabelledValue sel = (LabelledValue) this.model.getElementAt(index);
				this.selectedValue = sel.value;
				this.editor.setText(sel.label);
			} else if (this.enabled) {
				String val = this.editor.getText();
				this.selectedValue = val;
				this.editor.setText(val);
			}
			if (this.listener != null) {
				this.listener.fireDataChanged();
			}
		}
	}

	public final void togglePopup() {
		boolean isv = this.isPopupVisible();
		// The popup is created only when it is about to be opened.
		if (!isv) {
			this.createPopup();
		}
		if (isv) {
			if (this.popup != null) {
				this.popup.setVisible(false);
			}
		} else {
			Dimension origin = this.container.getSize();

			// ComboBox original size
			Dimension size = new Dimension(origin);

			// Minimal bound for the popup menu
			int itemWidth = size.width - this.container.getInsets().left - this.container.getInsets().right;
			int popupWidth = Math.max(itemWidth, AutoSearchComboUI.minPopupWidth);

			// -- get popup preferred size on screen. If less than min size, use min
			// size
			Dimension dim = this.popup.scrollPane.getPreferredSize();
			// The visible scroll bar's width or height is added to the preferred size so rows are
			// not covered by it.
			dim.width = Math.max(popupWidth, dim.width
					+ (this.popup.scrollPane.getVerticalScrollBar().isVisible() ? this.popup.scrollPane.getVerticalScrollBar().getWidth() : 0));
			int minimumHeight = Math.max(AutoSearchComboUI.MINIMAL_HEIGHT, AutoSearchComboUI.minPopupHeight);
			dim.height = Math.max(minimumHeight, dim.height
					+ (this.popup.scrollPane.getHorizontalScrollBar().isVisible() ? this.popup.scrollPane.getHorizontalScrollBar().getHeight() : 0));

			this.popupSize.setSize(dim.width, dim.height);

			// -- customised positionning implementation
			Dimension popupMenuSize = this.popupSize;
			Dimension containerSize = this.container.getSize();
			Point location = new Point();
			// Converting the origin from screen coordinates gives minus the container's screen
			// position, so the screen bounds below end up relative to the container's top-left
			// corner.
			SwingUtilities.convertPointFromScreen(location, this.container);

			Rectangle scrBounds = null;
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			GraphicsConfiguration gc = this.container.getGraphicsConfiguration();

			if (gc != null) {
				Insets screenInsets = toolkit.getScreenInsets(gc);
				scrBounds = gc.getBounds();
				scrBounds.width -= (screenInsets.left + screenInsets.right);
				scrBounds.height -= (screenInsets.top + screenInsets.bottom);
				scrBounds.x += (location.x + screenInsets.left);
				scrBounds.y += (location.y + screenInsets.top);
			} else {
				// Without a graphics configuration, the full screen size is used and no insets are
				// taken off.
				scrBounds = new Rectangle(location, toolkit.getScreenSize());
			}
			// ---- place it below the combo box or above it

			// -- add the popup insets to the size
			Insets popupInsets = this.popup.getInsets();
			popupMenuSize.width = popupMenuSize.width + popupInsets.left + popupInsets.right + 1;
			popupMenuSize.height = popupMenuSize.height + popupInsets.top + popupInsets.bottom + 1;

			int x = 0;
			int y = 0;

			// -- search bottom position on the screen
			int popupmenu_bottomY = scrBounds.y + scrBounds.height - containerSize.height;
			if ((popupmenu_bottomY < 200) && (popupMenuSize.height > popupmenu_bottomY)) {
				popupmenu_bottomY = Math.max(popupmenu_bottomY, -scrBounds.y);
			}
			popupMenuSize.height = Math.min(popupmenu_bottomY, popupMenuSize.height);

			// -- set popup menu top position
			if ((popupMenuSize.height <= (scrBounds.y + scrBounds.height - containerSize.height))) {
				y = containerSize.height;
			} else {
				y = 0 - popupMenuSize.height;
			}

			// Width is capped at the larger of the room to the right and the room to the left plus
			// the container width. When the popup does not fit to the right, it is right-aligned
			// with the container.
			int rx = Math.max(scrBounds.x + scrBounds.width, 0 - scrBounds.x + containerSize.width);
			popupMenuSize.width = Math.min(rx, popupMenuSize.width);
			if ((popupMenuSize.width <= scrBounds.x + scrBounds.width)) {
				x = 0;
			} else {
				x = 0 - popupMenuSize.width + containerSize.width;
			}

			// -- would the popup run past the bottom of the screen ?
			Dimension screenSize = toolkit.getScreenSize();

			this.popupAbove = false;
			// Uses the absolute screen y of the container. With y 900, height 20, popup 200 and a
			// 1080 high screen, 1120 >= 1080, so the popup opens above.
			if ((Math.abs(location.y) + containerSize.height + popupMenuSize.height) >= screenSize.height) {
				this.popupAbove = true;
			}

			this.popupBounds.setBounds(x, y, popupMenuSize.width, popupMenuSize.height);

			// -- show it
			Rectangle popupBounds = this.popupBounds;
			this.popup.setPopupSize(popupBounds.width, popupBounds.height);

			// show places the popup at x 0 and chooses the vertical offset from popupAbove alone.
			if (this.popupAbove) {
				this.popup.show(this.container, 0, -this.popupBounds.height);
			} else {
				this.popup.show(this.container, 0, size.height);
			}
		}
	}

	public final void selectAllText() {
		this.editor.selectAll();
	}

	public final String getText() {
		return this.editor.getText();
	}

	public final void setText(String value) {
		this.editor.setText(value);
	}

	public final void setSelectedValue(Object value) {
		this.selectedValue = value;
	}

	public final Object getSelectedValue() {
		return this.selectedValue;
	}

	public final void setSelectedIndex(int index) {
		// Creating the popup first lets a row be selected before the popup has ever been shown.
		this.createPopup();
		this.popup.itemList.setSelectedIndex(index);
	}

	public final FilterableListModel getModel() {
		return this.model;
	}

	public final void refreshSelection() {
		this.applySelection();
	}

	public final HostTextField getEditor() {
		return this.editor;
	}

	/**
	 * These public static helpers give outside callers access to the private selection and
	 * visibility steps.
	 */
	public static void doApplySelection(AutoSearchComboUI ui) {
		ui.applySelection();
	}

	public static boolean isPopupVisibleOf(AutoSearchComboUI ui) {
		return ui.isPopupVisible();
	}

	public static void refreshAndToggle(AutoSearchComboUI ui) {
		ui.applySelection();
		if (ui.isPopupVisible()) {
			ui.togglePopup();
		}
	}

	public static void onEditorTextChanged(AutoSearchComboUI ui) {
		// Reacts only while the editor's settingText flag is set and the container is visible;
		// otherwise the text change is ignored.
		if (ui.editor.settingText) {
			if (!ui.container.isVisible()) {
				return;
			}
			String inputted = ui.editor.getText();
			// -- apply filter on model
			int count = ui.model.applyFilter(inputted);

			ui.createPopup();

			if (!ui.isPopupVisible()) {
				ui.togglePopup();
			}

			// Revalidating and repainting makes the scroll pane show the newly filtered rows.
			ui.popup.scrollPane.revalidate();
			ui.popup.scrollPane.repaint();

			// The first match is preselected only when the filter left at least one row; with zero
			// matches, the list's current selection is left as it was.
			if (count > 0) {
				ui.popup.itemList.setSelectedIndex(0);
			}
		}
	}

	public static FilterableListModel getModelOf(AutoSearchComboUI ui) {
		return ui.model;
	}

	public static void handleMouseClick(AutoSearchComboUI ui, MouseEvent e) {
		// The selection is applied before the popup is hidden, so the row clicked is still the
		// list's selection.
		ui.applySelection();
		ui.hidePopupIfVisible(false);
	}

}
