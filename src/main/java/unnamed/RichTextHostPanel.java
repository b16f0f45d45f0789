/*
 * Wraps an Ekit HTML editor in a panel with a toolbar for styling, lists, undo/redo, alignment,
 * font size and font family, and exposes it as a host component. The font size combo and the caret
 * stay in step: moving the caret shows the size at that point, and picking a size applies it to
 * the text. Text is captured when the editor gains focus and compared when it loses focus, and
 * only a change is reported to the unit listener. Nearly every method does nothing when
 * App.canPaint() is false, and in that case the constructor leaves the editor and toolbar unbuilt.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.vellelia.myerp.ui.override.JYIGOScrollPane;
import com.hexidec.ekit.EkitCore;
import com.hexidec.ekit.component.JComboBoxNoFocus;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

public final class RichTextHostPanel extends JYIGOPanel implements IHostComponent, ActionListener, FocusListener, CaretListener {

	/**
	 * Sizes offered in the combo. 14 is preselected to match the 14-point editor font set below.
	 */
	private static Integer[] fontSizes = { 8, 10, 12, 14, 18, 24, 36 };
	
	EkitCore editorKit;
	private JToolBar toolBar;
	private JYIGOScrollPane scrollPane;
	private JComboBoxNoFocus fontSizeCombo;

	private JComponent topParent = null;
	private IUnitListener unitListener = null;
	private boolean ignoreFocus = false;
	/**
	 * Editor text taken when focus is gained. focusLost compares against it to decide whether to
	 * report a change.
	 */
	private String lastText = null;

	public RichTextHostPanel(JComponent topParent, FocusListener focusListener) {
		super();
		
		// editorKit is still null while the superclass constructor runs, and it stays null when
		// painting is unavailable. That is why setBackground and setForeground test it for null.
		if (!App.canPaint()) return;

		editorKit = new EkitCore();

		// set default font size to a smaller value...
		editorKit.htmlDoc.getStyleSheet().setBaseFontSize(1);

		// content format restrictor
		editorKit.htmlDoc.setDocumentFilter(new HtmlEditFilter(this));
		
		this.toolBar = new JToolBar();
		toolBar.setFloatable(false);

		// Size of the separators between toolbar groups: 3 pixels wide and 23 high.
		Dimension empty = new Dimension(3, 23);

		if (App.canPaint()) {
			fontSizeCombo = new JComboBoxNoFocus(fontSizes);
			fontSizeCombo.setMaximumSize(new Dimension(100, 25));
			fontSizeCombo.setMinimumSize(new Dimension(100, 25));
			fontSizeCombo.setSelectedItem(14);

			editorKit.jcmbFontSelector.setMaximumSize(new Dimension(100, 25));
			editorKit.jcmbFontSelector.setMinimumSize(new Dimension(100, 25));
			editorKit.jcmbFontSelector.setSelectedItem("宋体");
			
			// The listener is attached after the initial selection, so selecting 14 does not fire
			// a font size change.
			fontSizeCombo.addActionListener(this);
		}
		addToolButton(editorKit.jbtnBold);
		addToolButton(editorKit.jbtnItalic);
		addToolButton(editorKit.jbtnUnderline);
		this.toolBar.addSeparator(empty);

		addToolButton(editorKit.jbtnUList);
		addToolButton(editorKit.jbtnOList);

		this.toolBar.addSeparator(empty);

		addToolButton(editorKit.jbtnUndo);
		addToolButton(editorKit.jbtnRedo);

		this.toolBar.addSeparator(empty);

		addToolButton(editorKit.jbtnAlignLeft);
		addToolButton(editorKit.jbtnAlignCenter);
		addToolButton(editorKit.jbtnAlignRight);
		addToolButton(editorKit.jbtnAlignJustified);

		addToolButton(editorKit.jbtnUndo);
		addToolButton(editorKit.jbtnRedo);

		// keyboard shortcuts for undo and redo
		Action undoAction = editorKit.jbtnUndo.getAction();
		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+Z and Ctrl+Y work anywhere in the window that holds
		// the editor, not just when the button has focus.
		InputMap undoMap = editorKit.jbtnUndo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		undoMap.put(KeyStroke.getKeyStroke("control Z"), "UndoAction");
		editorKit.jbtnUndo.getActionMap().put("UndoAction", undoAction);

		Action redoAction = editorKit.jbtnRedo.getAction();
		InputMap redoMap = editorKit.jbtnRedo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		redoMap.put(KeyStroke.getKeyStroke("control Y"), "RedoAction");
		editorKit.jbtnRedo.getActionMap().put("RedoAction", redoAction);

		this.toolBar.addSeparator(empty);

		addToolButton(fontSizeCombo);
		addToolButton(editorKit.jcmbFontSelector);

		// The layout has one growing column. Row 1 is a fixed 25-pixel toolbar row, and row 2
		// takes the remaining height for the scrolling editor.
		this.setLayout(new FormLayout("fill:0px:grow", "fill:25px:none,fill:0px:grow"));

		this.add(toolBar, new CellConstraints(1, 1, 1, 1));

		editorKit.jtpMain.addCaretListener(this);
		editorKit.jtpMain.setFont(new Font("宋体", Font.PLAIN, 14));
		this.scrollPane = new JYIGOScrollPane(editorKit.jtpMain);
		this.add(this.scrollPane, new CellConstraints(1, 2, 1, 1));

		this.setBorder(BorderFactory.createEtchedBorder());
		
		// The caller's focus listener is added before this panel's own, so both see every focus
		// change of the text pane.
		if (focusListener != null) {
			editorKit.jtpMain.addFocusListener(focusListener);
		}
		editorKit.jtpMain.addFocusListener(this);

		this.topParent = topParent;
	}

	private void addToolButton(JComponent button) {
		if (!App.canPaint()) return;

		button.setOpaque(false);

		this.toolBar.add(button);
	}

	public final void setText(String text) {
		if (!App.canPaint()) return;

		// Under the new designer, calls made outside the event thread are queued to run on it.
		// Otherwise the text is set at once on the calling thread.
		if (DataConstant.isNewDesigner && !EventQueue.isDispatchThread()) {
			SwingUtilities.invokeLater(new SetMainTextTask(RichTextHostPanel.this, text));
		} else {
			editorKit.jtpMain.setText(text);
		}
	}

	public final EkitCore getEditorKit() {
		return this.editorKit;
	}
	
	public final JTextPane getTextPane() {
		return this.editorKit.jtpMain;
	}

	/**
	 * Keeps the size combo showing the font size at the caret. It does nothing when the editor
	 * lacks focus, when the combo is hidden, or when the attributes carry no size.
	 */
	public final void caretUpdate(CaretEvent e) {
		if (!App.canPaint()) return;

		if (editorKit.jtpMain.hasFocus() && this.fontSizeCombo != null) {
			if (this.fontSizeCombo.isVisible()) {
				AttributeSet as = editorKit.jtpMain.getCharacterAttributes();

				Integer fsize = (Integer) (as.getAttribute(StyleConstants.FontSize));
				if (fsize == null) {
					return;
				}

				// The listener is detached around the selection, so showing the caret's size does
				// not trigger actionPerformed and reapply that size to the text.
				fontSizeCombo.removeActionListener(this);
				fontSizeCombo.setSelectedItem(fsize);
				fontSizeCombo.addActionListener(this);
			}
		}
	}

	public final void actionPerformed(ActionEvent e) {
		if (!App.canPaint()) return;

		// The event comes from the combo, so StyledEditorKit's FontSizeAction targets the most
		// recently focused text component. For example, choosing 18 sets the selection, or the
		// input attributes, to 18 points.
		int newSize = (Integer) fontSizeCombo.getSelectedItem();
		StyledEditorKit.FontSizeAction a = new StyledEditorKit.FontSizeAction("修改字体" + newSize, newSize);
		a.actionPerformed(e);
	}

	@Override
	public final JComponent getTopParent() {
		return this.topParent;
	}

	@Override
	public final boolean isContainer() {
		return false;
	}

	@Override
	public final boolean isForGrid() {
		return false;
	}

	@Override
	public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		// When painting is unavailable this returns true, treating the key as consumed. Otherwise
		// the normal Swing key binding lookup runs.
		if (!App.canPaint()) return true;
		return super.processKeyBinding(ks, e, condition, pressed);
	}

	@Override
	public final void release() {
		this.topParent = null;
	}

	@Override
	public final void selectAllContext() {
		this.editorKit.jtpMain.selectAll();
	}

	@Override
	public final void setError(String error) {

	}

	@Override
	public final void setShouldIgnoreFocus(boolean ignoreFocus) {
		this.ignoreFocus = ignoreFocus;
	}

	@Override
	public final boolean shouldIgnoreFocus() {
		return this.ignoreFocus;
	}

	@Override
	public final JComponent toFocusComponent() {
		return this;
	}

	@Override
	public final JComponent toHostComponent() {
		return this;
	}

	public final void setEnabled(boolean enabled) {
		if (!App.canPaint()) return;

		super.setEnabled(enabled);

		// When enabled, the toolbar sits above the editor. When disabled, the toolbar is removed
		// and the scroll pane spans both rows. Re-adding a child that is already present moves it
		// rather than duplicating it.
		if (enabled) {
			this.add(this.toolBar, new CellConstraints(1, 1, 1, 1));
			this.add(this.scrollPane, new CellConstraints(1, 2, 1, 1));
		} else {
			this.remove(this.toolBar);
			this.add(this.scrollPane, new CellConstraints(1, 1, 1, 2));
		}

		editorKit.jtpMain.setEnabled(enabled);
		
		// The background becomes white when enabled and the skin's disabled-text colour otherwise,
		// and setBackground passes it on to the text pane.
		this.setBackground(enabled ? Color.white : SkinManagerFacade.getSkinTextDisableBackground());
	}

	public final void setBackground(Color color) {
		if (!App.canPaint()) return;

		super.setBackground(color);
		if (editorKit != null) {
			this.editorKit.jtpMain.setBackground(color);
		}
	}

	public final void setForeground(Color color) {
		if (!App.canPaint()) return;

		super.setForeground(color);
		if (editorKit != null) {
			this.editorKit.jtpMain.setForeground(color);
		}
	}

	@Override
	public final void focusGained(FocusEvent e) {
		if (!App.canPaint()) return;

		this.lastText = this.editorKit.jtpMain.getText();
	}

	@Override
	public final void focusLost(FocusEvent e) {
		if (!App.canPaint()) return;

		String text = this.editorKit.jtpMain.getText();
		// A change means the text differs from the copy taken at focus gain, or has become null.
		// For example, gaining focus on "a" and leaving with "ab" reports "ab".
		if ((text != null && !text.equals(this.lastText)) || (text == null && this.lastText != null)) {
			// The caret position is saved before the listener runs and put back afterwards. Any
			// failure in the listener is printed and does not stop that restore.
			int caretPosition = this.editorKit.jtpMain.getCaretPosition();
			try {
				this.unitListener.unitOnChanged(text, "", null);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			this.editorKit.jtpMain.setCaretPosition(caretPosition);
		}
	}

	public final void setUnitListener(IUnitListener listener) {
		this.unitListener = listener;
	}

	@Override
	public final void setEditorCaption(String caption) {

	}

	@Override
	public final void setEditorEnable(boolean enabled) {

	}
}
