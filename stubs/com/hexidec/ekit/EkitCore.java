// Stand-in for com.hexidec.ekit.EkitCore of the Ekit HTML editor (hexidec.com), which no Maven registry
// serves. A small working HTML editor on JTextPane + HTMLEditorKit with the fields the project reads
// (undoMngr, undoAction and redoAction are private and read by reflection).
package com.hexidec.ekit;

import com.hexidec.ekit.component.ExtendedHTMLEditorKit;
import com.hexidec.ekit.component.JComboBoxNoFocus;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * HTML text pane with undo / redo, character style, alignment and list buttons and a font family
 * selector. The caller places the buttons and the pane itself.
 */
public class EkitCore {

	public JTextPane jtpMain;
	public HTMLDocument htmlDoc;

	public JButton jbtnUndo;
	public JButton jbtnRedo;
	public JButton jbtnBold;
	public JButton jbtnItalic;
	public JButton jbtnUnderline;
	public JButton jbtnAlignLeft;
	public JButton jbtnAlignCenter;
	public JButton jbtnAlignRight;
	public JButton jbtnAlignJustified;
	public JButton jbtnUList;
	public JButton jbtnOList;
	public JComboBoxNoFocus jcmbFontSelector;

	private UndoManager undoMngr = new UndoManager();
	private AbstractAction undoAction;
	private AbstractAction redoAction;

	public EkitCore() {
		ExtendedHTMLEditorKit htmlKit = new ExtendedHTMLEditorKit();
		jtpMain = new JTextPane();
		jtpMain.setEditorKit(htmlKit);
		htmlDoc = (HTMLDocument) htmlKit.createDefaultDocument();
		jtpMain.setDocument(htmlDoc);
		htmlDoc.addUndoableEditListener(e -> {
			undoMngr.addEdit(e.getEdit());
			updateUndoState();
		});

		undoAction = new AbstractAction("撤销") {
			public void actionPerformed(ActionEvent e) {
				try {
					undoMngr.undo();
				} catch (CannotUndoException ex) {
				}
				updateUndoState();
			}
		};
		redoAction = new AbstractAction("重做") {
			public void actionPerformed(ActionEvent e) {
				try {
					undoMngr.redo();
				} catch (CannotRedoException ex) {
				}
				updateUndoState();
			}
		};
		jbtnUndo = button(undoAction, "撤销");
		jbtnRedo = button(redoAction, "重做");
		updateUndoState();

		jbtnBold = button(new StyledEditorKit.BoldAction(), "粗体");
		jbtnItalic = button(new StyledEditorKit.ItalicAction(), "斜体");
		jbtnUnderline = button(new StyledEditorKit.UnderlineAction(), "下划线");
		jbtnAlignLeft = button(new StyledEditorKit.AlignmentAction("左对齐", StyleConstants.ALIGN_LEFT), "左对齐");
		jbtnAlignCenter = button(new StyledEditorKit.AlignmentAction("居中", StyleConstants.ALIGN_CENTER), "居中");
		jbtnAlignRight = button(new StyledEditorKit.AlignmentAction("右对齐", StyleConstants.ALIGN_RIGHT), "右对齐");
		jbtnAlignJustified = button(new StyledEditorKit.AlignmentAction("两端对齐", StyleConstants.ALIGN_JUSTIFIED), "两端对齐");
		jbtnUList = button(kitAction(htmlKit, "InsertUnorderedList"), "项目符号");
		jbtnOList = button(kitAction(htmlKit, "InsertOrderedList"), "编号");

		jcmbFontSelector = new JComboBoxNoFocus(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		jcmbFontSelector.addActionListener(e -> {
			Object family = jcmbFontSelector.getSelectedItem();
			if (family != null) {
				new StyledEditorKit.FontFamilyAction(family.toString(), family.toString()).actionPerformed(e);
			}
		});
	}

	private void updateUndoState() {
		undoAction.setEnabled(undoMngr.canUndo());
		if (redoAction != null) {
			redoAction.setEnabled(undoMngr.canRedo());
		}
	}

	private static Action kitAction(ExtendedHTMLEditorKit kit, String name) {
		for (Action action : kit.getActions()) {
			if (name.equals(action.getValue(Action.NAME))) {
				return action;
			}
		}
		return null;
	}

	private static JButton button(Action action, String text) {
		JButton button = new JButton(action);
		button.setText(text);
		button.setToolTipText(text);
		button.setFocusable(false);
		return button;
	}
}
