package com.vellelia.myerp.billform.diccombo;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.override.JYIGOBasicArrowButton;
import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.tree.TreePath;

import unnamed.ComboFocusListener;
import unnamed.DicComboActionListener;
import unnamed.DicComboBox;
import unnamed.DicComboBrowseAction;
import unnamed.DicComboRefreshTask;
import unnamed.DicTreePopup;
import unnamed.FilterListModel;
import unnamed.GuardedComboBox;
import unnamed.ThreeSectionLayout;

/**
 * UI of a dictionary combo box (DicComboBox): a text editor in the middle, the drop-down arrow in
 * the left section and the browse button in the right section of buttonLayout. The drop-down
 * shows the dictionary tree; typed text is matched against the dictionary when it is committed.
 */
public class DicComboUI extends ComponentUI {

	/** Value comes from the typed text. */
	public static final int SELECT_TEXT = 0;
	/** Value comes from the selection in the drop-down tree. */
	public static final int SELECT_POPUP = 1;

	/*
	 * Cached "doNotCancelPopup" client property of a standard combo box arrow button.
	 */
	private static Object doNotCancelPopupValue;

	/** The combo box this UI is installed on. */
	public DicComboBox comboBox = null;
	/** Text editor of the combo. */
	public EditorField editor = null;
	/** Extra focus listener of the editor, may be null. */
	public FocusListener focusListener = null;
	/** Set while the editor gets focus back from the popup, so its text is not selected. */
	public boolean suppressSelectAll = false;
	public IDicComboListener comboListener = null;
	/** Whether typed text filters and opens the drop-down. */
	public boolean autoCompleteFlag = false;
	/** Layout of the combo; its left (arrow) and right (browse) sections can be switched off. */
	public ThreeSectionLayout buttonLayout = null;
	/** SELECT_TEXT or SELECT_POPUP: where the next commit takes the value from. */
	public int selectMode = SELECT_TEXT;

	private final JComponent owner;
	private final boolean popupMode;
	private DicTreeModel treeModel = null;
	private FilterListModel dataFilter = null;
	private DicTreePopup popup = null;
	private JYIGOBasicArrowButton arrowButton = null;
	private JButton browseButton = null;
	private boolean editable = true;
	private boolean uiEnabled = true;
	private boolean autoPopup = false;

	/**
	 * @param owner
	 *            top component hosting the combo
	 * @param focusListener
	 *            extra focus listener of the editor, may be null
	 * @param unitFocusListener
	 *            focus listener of the unit, used when focusListener is null
	 * @param popupMode
	 *            whether the combo edits a grid cell
	 */
	public DicComboUI(JComponent owner, FocusListener focusListener, IUnitFocusListener unitFocusListener, boolean popupMode) {
		this.owner = owner;
		this.focusListener = focusListener != null ? focusListener : unitFocusListener;
		this.popupMode = popupMode;
	}

	@Override
	public void installUI(JComponent c) {
		this.comboBox = (DicComboBox) c;

		this.editor = new EditorField(this.owner, this.popupMode);
		this.editor.addFocusListener(new ComboFocusListener(this));
		this.editor.addActionListener(new DicComboActionListener(this, (byte) 0));
		this.editor.getDocument().addDocumentListener(new EditorDocumentListener());
		c.add(this.editor);

		this.arrowButton = new JYIGOBasicArrowButton(SwingConstants.SOUTH, UIManager.getColor("ComboBox.buttonBackground"),
				UIManager.getColor("ComboBox.buttonShadow"), UIManager.getColor("ComboBox.buttonDarkShadow"),
				UIManager.getColor("ComboBox.buttonHighlight"));
		this.arrowButton.setName("ComboBox.arrowButton");
		this.arrowButton.setRequestFocusEnabled(false);
		this.arrowButton.setFocusable(false);
		this.arrowButton.resetKeyboardActions();
		this.arrowButton.setInheritsPopupMenu(true);
		// Pressing the arrow while the popup is open toggles it instead of cancelling it first.
		this.arrowButton.putClientProperty("doNotCancelPopup", findDoNotCancelPopupValue());
		this.arrowButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showPopup(!isPopupVisible());
			}
		});
		c.add(this.arrowButton);

		this.browseButton = new JYIGOButton("...");
		this.browseButton.setFocusable(false);
		this.browseButton.setRequestFocusEnabled(false);
		this.browseButton.addActionListener(new DicComboBrowseAction(this, (byte) 0));
		c.add(this.browseButton);

		this.buttonLayout = new ThreeSectionLayout(c, true, true);
		this.buttonLayout.setLeftComponent(this.arrowButton);
		this.buttonLayout.setMainComponent(this.editor);
		this.buttonLayout.setRightComponent(this.browseButton);
		c.setLayout(this.buttonLayout);
	}

	@Override
	public void uninstallUI(JComponent c) {
		this.arrowButton.putClientProperty("doNotCancelPopup", null);
		if (this.popup != null) {
			this.popup.uninstallUI();
			this.popup = null;
		}
		c.removeAll();
	}

	/**
	 * Lazily read once and shared by all instances, from the arrow of a real combo box.
	 */
	private Object findDoNotCancelPopupValue() {
		if (DicComboUI.doNotCancelPopupValue == null) {
			synchronized (DicComboUI.class) {
				if (DicComboUI.doNotCancelPopupValue == null) {
					GuardedComboBox box = new GuardedComboBox(this);
					DicBasicComboBoxUI2 basicUI = new DicBasicComboBoxUI2(this);
					box.setUI(basicUI);
					DicComboUI.doNotCancelPopupValue = basicUI.getArrowButton().getClientProperty("doNotCancelPopup");
				}
			}
		}
		return DicComboUI.doNotCancelPopupValue;
	}

	public final JYIGOTextField getTextField() {
		return this.editor;
	}

	public final EditorField getEditorField() {
		return this.editor;
	}

	public final EditorField getFocusComponent() {
		return this.editor;
	}

	public final void setTreeModel(DicTreeModel treeModel) {
		this.treeModel = treeModel;
		// The popup is bound to its model, so a new model needs a new popup.
		if (this.popup != null) {
			this.popup.uninstallUI();
			this.popup = null;
		}
	}

	public final void setDataFilter(FilterListModel dataFilter) {
		this.dataFilter = dataFilter;
	}

	public final void setEditableFlag(boolean editable) {
		this.editable = editable;
		refreshView(true);
	}

	public final void setUiEnabled(boolean enabled) {
		this.uiEnabled = enabled;
		refreshView(true);
	}

	public final void setAutoPopup(boolean autoPopup) {
		this.autoPopup = autoPopup;
	}

	public final void setControlName(String name) {
		this.editor.setName(name);
	}

	/**
	 * Applies the enabled and editable flags to the editor and the buttons, then lays the combo out
	 * again.
	 */
	public final void refreshView(boolean force) {
		boolean canEdit = this.uiEnabled && this.editable;
		this.editor.setEditable(canEdit);
		this.editor.setEnabled(this.uiEnabled);
		this.arrowButton.setEnabled(canEdit);
		this.browseButton.setEnabled(canEdit);
		if (force) {
			this.comboBox.revalidate();
		}
		this.comboBox.repaint();
	}

	public final boolean isPopupVisible() {
		return this.popup != null && this.popup.isVisible();
	}

	public final void showPopup() {
		showPopup(true);
	}

	public final void hidePopup() {
		showPopup(false);
	}

	/**
	 * Shows or hides the drop-down tree. Showing needs a tree model and an editable combo.
	 */
	public final void showPopup(boolean show) {
		if (!show) {
			if (isPopupVisible()) {
				this.popup.setVisible(false);
			}
			return;
		}
		if (this.treeModel == null || !this.uiEnabled || !this.editable) {
			return;
		}
		if (this.popup == null) {
			this.popup = new DicTreePopup(this.comboBox, this.treeModel, new PopupTreeListener());
			this.editor.popup = this.popup;
		}
		if (!this.popup.isVisible()) {
			this.popup.doPopup();
		}
	}

	/**
	 * Filters the drop-down by the text and, when asked, shows it.
	 */
	public final void refresh(String text, boolean show, boolean force) {
		if (this.dataFilter != null && this.autoCompleteFlag) {
			this.dataFilter.applyFilter(text);
		}
		if (this.popup != null && (force || this.popup.isVisible())) {
			this.popup.refresh();
		}
		if (show) {
			showPopup(true);
		}
	}

	/**
	 * Enter in the editor: takes the drop-down selection while it is open, the typed text
	 * otherwise.
	 */
	public final void onComboAction() {
		if (isPopupVisible() && this.selectMode == SELECT_POPUP) {
			commitSelection();
			hidePopup();
			fireDataChanged();
		} else if (this.editor.isTextChanged()) {
			commitText(true, true);
		}
	}

	/**
	 * Takes the value from the typed text. An empty text clears the value; otherwise the text is
	 * looked up by caption, first through the listener's blur query. Text matching nothing is
	 * replaced by the caption of the current value.
	 */
	public final void commitText(boolean notify, boolean hidePopup) {
		String text = this.editor.getText() == null ? "" : this.editor.getText().trim();
		boolean changed = false;
		if (text.length() == 0) {
			if (this.comboListener == null || this.comboListener.isNullAllowed()) {
				this.comboBox.setValueWithOptions(null, null, true, false, false, true);
				changed = true;
			}
		} else {
			Integer id = null;
			if (this.comboListener != null) {
				Integer[] ids = this.comboListener.blurQuery(this.comboBox, text);
				if (ids != null && ids.length == 1) {
					id = ids[0];
				}
			}
			if (id == null && this.treeModel != null) {
				int found = this.comboBox.findItemId(text, null);
				if (found > 0) {
					id = found;
				}
			}
			if (id != null) {
				this.comboBox.setValueWithOptions(id, null, true, false, false, true);
				changed = true;
			}
		}
		if (!changed) {
			// nothing matched: show the caption of the value that stays
			this.comboBox.setValueWithOptions(this.comboBox.singleSelection ? this.comboBox.selectedId : this.comboBox.selectedIds, null, true,
					false, false, true);
		}
		this.editor.textChanged = false;
		this.selectMode = SELECT_TEXT;
		if (hidePopup) {
			hidePopup();
		}
		if (notify && changed) {
			fireDataChanged();
		}
	}

	/**
	 * Commits what is pending before editing stops: the drop-down selection or the typed text.
	 * Callers notify the listeners themselves.
	 */
	public final void commitValue(boolean hidePopup, Object value) {
		if (this.selectMode == SELECT_POPUP && this.popup != null) {
			commitSelection();
		} else if (this.editor.isTextChanged()) {
			commitText(false, false);
		}
		if (hidePopup) {
			hidePopup();
		}
	}

	/**
	 * Takes the value from the drop-down tree: one ID in single selection mode, the checked IDs
	 * otherwise.
	 */
	public final void commitSelection() {
		if (this.popup == null) {
			return;
		}
		RefParameter<String> text = new RefParameter<String>();
		Object ids = this.popup.getTree().getSelectionIDs(text, this.comboBox.expEvaluator, false);
		if (this.comboBox.singleSelection) {
			this.comboBox.setValueWithOptions(ids, text.getValue(), true, true, false, true);
		} else {
			this.comboBox.pendingIds = (Integer[]) ids;
			this.comboBox.setValueWithOptions(ids, text.getValue(), true, true, false, true);
		}
		this.editor.textChanged = false;
		this.selectMode = SELECT_TEXT;
	}

	private void fireDataChanged() {
		if (this.comboListener != null) {
			this.comboListener.fireDataChanged(this.comboBox);
		}
	}

	/**
	 * Opens the dictionary browser for the current value; returns the chosen ID, or null.
	 */
	public final Integer browse() {
		if (this.comboListener == null) {
			return null;
		}
		Integer[] selected = this.comboBox.singleSelection ? new Integer[] { this.comboBox.getSelectedId() } : this.comboBox.selectedIds;
		Object result = this.comboListener.popupDicBrowse(selected, null, this.editor.getText());
		if (result == null) {
			return null;
		}
		if (result instanceof Integer[]) {
			Integer[] ids = (Integer[]) result;
			return ids.length > 0 ? ids[0] : null;
		}
		return VariantConvertor.toInt(result);
	}

	/**
	 * Lets the listener create or pick a new chain item, starting from value and text; returns
	 * what the listener left in the reference.
	 */
	public final Object browseNewItem(Object value, String text) {
		if (this.comboListener == null) {
			return null;
		}
		RefParameter<Object> ref = new RefParameter<Object>(StringUtil.isBlankOrNull(text) ? value : text);
		this.comboListener.BrowseButtonClick((RefParameter) ref);
		return ref.getValue();
	}

	/**
	 * Tracks typed changes of the editor. Programmatic setText calls do not count, and typing with
	 * auto completion or auto popup refreshes the drop-down.
	 */
	private final class EditorDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			changed();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
		}

		private void changed() {
			if (editor.settingText) {
				return;
			}
			editor.textChanged = true;
			selectMode = SELECT_TEXT;
			if ((autoCompleteFlag || autoPopup) && editor.isFocusOwner()) {
				SwingUtilities.invokeLater(new DicComboRefreshTask(DicComboUI.this, "DicComboRefresh", editor.getText(), true));
			}
		}
	}

	/**
	 * Reacts to the drop-down tree: a press in single selection mode takes the item at once, a
	 * multi selection is taken when the popup closes.
	 */
	private final class PopupTreeListener implements DicTreeEventListener {
		@Override
		public void fireDataCommit() {
			if (selectMode == SELECT_POPUP && !comboBox.singleSelection) {
				commitSelection();
				fireDataChanged();
			}
		}

		@Override
		public void fireTreePathChanged(TreePath path) {
			selectMode = SELECT_POPUP;
		}

		@Override
		public void fireTreePathDoublePressed(TreePath path) {
			fireTreePathPressed(path);
		}

		@Override
		public void fireTreePathPressed(TreePath path) {
			selectMode = SELECT_POPUP;
			if (comboBox.singleSelection && path != null) {
				commitSelection();
				hidePopup();
				suppressSelectAll = true;
				editor.requestFocus();
				suppressSelectAll = false;
				fireDataChanged();
			}
		}

		@Override
		public void multiValueChanged() {
			selectMode = SELECT_POPUP;
		}
	}

	/**
	 * Text editor of the combo. Up, Down and Enter go to the drop-down while it is open.
	 */
	public static final class EditorField extends JYIGOTextField implements IHostComponent {

		private static final long serialVersionUID = 1L;

		private JComponent topParent;
		private final boolean forGrid;
		private boolean ignoreFocus = false;
		/** False only while setText runs, so typing can be told from programmatic changes. */
		boolean settingText = false;
		boolean textChanged = false;
		DicTreePopup popup;

		EditorField(JComponent topParent, boolean forGrid) {
			this.topParent = topParent;
			this.forGrid = forGrid;
		}

		/**
		 * Whether the text was typed since the value was last set or committed.
		 */
		public boolean isTextChanged() {
			return textChanged;
		}

		@Override
		public void setText(String t) {
			settingText = true;
			super.setText(t);
			settingText = false;
			textChanged = false;
		}

		@Override
		public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			int code = e.getKeyCode();
			if (popup != null && popup.isVisible() && (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_ENTER)) {
				return popup.popupProcessKeyBinding(ks, e, condition, pressed);
			}
			return super.processKeyBinding(ks, e, condition, pressed);
		}

		@Override
		public boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
			return this.processKeyBinding(ks, e, condition, pressed);
		}

		@Override
		public boolean isForGrid() {
			return forGrid;
		}

		@Override
		public void setShouldIgnoreFocus(boolean ignoreFocus) {
			this.ignoreFocus = ignoreFocus;
		}

		@Override
		public boolean shouldIgnoreFocus() {
			return ignoreFocus;
		}

		@Override
		public JComponent toHostComponent() {
			return this;
		}

		@Override
		public JComponent toFocusComponent() {
			return this;
		}

		@Override
		public JComponent getTopParent() {
			return topParent;
		}

		@Override
		public void selectAllContext() {
			selectAll();
		}

		@Override
		public void setError(String msg) {
		}

		@Override
		public void release() {
			topParent = null;
		}

		@Override
		public boolean isContainer() {
			return false;
		}

		@Override
		public void setEditorEnable(boolean enable) {
			setEditable(enable);
		}

		@Override
		public void setEditorCaption(String text) {
		}
	}

	static class DicBasicComboBoxUI2 extends BasicComboBoxUI {

		DicBasicComboBoxUI2(DicComboUI ui) {
		}

		/**
		 * Exposes BasicComboBoxUI's protected arrowButton; it stays null until the UI installs its
		 * components.
		 */
		public final JButton getArrowButton() {
			return arrowButton;

		}
	}
}
