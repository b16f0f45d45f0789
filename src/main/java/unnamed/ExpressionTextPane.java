/*
 * Formula input pane that re-styles its text from a parse tree whenever the expression or caret
 * changes. The document and the caret handler are both given this pane, and
 * notifyExpressionChanged and notifyCaretMoved forward to the ExpressionListener and then rerun
 * refreshHighlighting. The two flags changeNotifyEnabled and selectNotifyEnabled mute those paths
 * while the pane changes its own text or attributes, so styling and programmatic inserts are not
 * reported as user edits. Undo and redo go through undoManager, which is fed by a
 * StyleFilterUndoListener only when undo support is requested.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.expressioninput.ExpressionListener;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JTextPane;
import javax.swing.border.SoftBevelBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * 公式文本输入框，该类还负责对输入框中文本内容进行高亮处理<br>
 * 
 */
public final class ExpressionTextPane extends JTextPane {
	private Style defaultStyle = null;
	private ExpressionListener expressionListener = null;
	/**
	 * While false, notifyExpressionChanged does nothing; it is cleared around setText, attribute
	 * changes, insertFunction, undo and redo.
	 */
	boolean changeNotifyEnabled = true;
	boolean selectNotifyEnabled = true;
	private StyleContext styleContext = null;
	private StyledDocument document = null;
	// 撤销管理器
	protected UndoManager undoManager = new UndoManager();
	/**
	 * Starts at -1 so the first caret report is always forwarded; refreshHighlighting uses it to
	 * find the node to bold.
	 */
	private int lastCaretIndex = -1;

	// colors for coloring expression nodes in relation to their depth
	private static Color depthColors[] = { Color.RED, Color.BLUE, Color.GREEN,
			Color.MAGENTA, Color.CYAN, Color.PINK };

	ExpressionTextPane(boolean supportUndoable) {
		this.styleContext = new StyleContext();
		this.document = new NotifyingStyledDocument(this, this.styleContext);
		this.setStyledDocument(document);
		if (supportUndoable) {
			this.document.addUndoableEditListener(new StyleFilterUndoListener(
					this));
		}
		this.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		// The default style comes from this pane's own styleContext; refreshHighlighting reapplies
		// it to the whole text to clear earlier bold and colors.
		this.defaultStyle = this.styleContext.getStyle(StyleContext.DEFAULT_STYLE);
		this.setFont(new Font("Courier New", Font.PLAIN, 14));
		StyleConstants.setAlignment(this.defaultStyle, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontSize(this.defaultStyle, 14);
		StyleConstants.setBold(this.defaultStyle, false);
		StyleConstants.setForeground(this.defaultStyle, new Color(0, 0, 0));

		this.addCaretListener(new CaretHandler(this));

	}

	public final void setExpressionListener(ExpressionListener expressionListener) {
		this.expressionListener = expressionListener;
	}

	@Override
	public final void setText(String text) {
		// Text loaded this way is not reported to the listener.
		changeNotifyEnabled = false;
		super.setText(text);
		changeNotifyEnabled = true;
	}

	/**
	 * Notifies a caret movement and forwards it to the registered listener.
	 * 
	 * @param caret Current cursor offset.
	 */
	public final void notifyCaretMoved(int caret) {
		if (selectNotifyEnabled && expressionListener != null) {
			// Repeated reports of the same offset are dropped; lastCaretIndex is updated before
			// highlighting so the bold node follows the new caret.
			if (this.lastCaretIndex != caret) {
				expressionListener.selectChanged(caret);
				this.lastCaretIndex = caret;
				refreshHighlighting();
				this.invalidate();
			}
		}
	}

	/**
	 * Notifies about an expression change and forwards the change to the registered listener.
	 */
	public final void notifyExpressionChanged() {
		if (changeNotifyEnabled && expressionListener != null) {
			expressionListener.expressionChanged(getText());
			refreshHighlighting();
		}
	}

	public final void selectAndInsert(int start, int count, String token) {
		select(start, start + count);
		insertFunction(token);
	}

	/**
	 * Insert text at a specified character position
	 */
	public final void insertTextAt(int pos, String text) {
		try {
			document.insertString(pos, text, getCharacterAttributes());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps a running character offset over the collected nodes, so it assumes their texts in
	 * queue order join up to the pane text: if the first node's text has length 3, the second is
	 * colored from offset 3. Only types 6 and 7 are colored, by depth.
	 */
	private void applyTokenColors(ExpressionNode root) {
		Queue<ExpressionNode> queue = new LinkedList<ExpressionNode>();

		// 遍历公式语法树，获取所有节点。
		FormulaParser.collectNodes(queue, root);

		int sIndex = 0; // 定义开始/结束索引
		ExpressionNode tNode;
		while (!queue.isEmpty()) {
			tNode = queue.poll();
			String value = tNode.getText();
			if (tNode.getType() == 6 || tNode.getType() == 7) {// 标识符和字符串
				setColorRange(sIndex, value.length(), tNode.resolveDepth());
			}
			
			sIndex += value.length();

		}
	}

	private void refreshHighlighting() {
		// Order matters: reset everything to the default style, then bold the node at the caret,
		// then merge the token colors. A parse error is printed and leaves the styling as far as
		// it got.
		applyAttributes(0, getText().length(), defaultStyle, true);
		try {
			final FormulaParser formulaParser = new FormulaParser(getText());
			ExpressionNode root = formulaParser.getRoot();

			ExpressionNode currentNode = FormulaParser.findNodeAt(root, lastCaretIndex);
			int nodeTextOffset = FormulaParser.charOffsetOf(root, currentNode);
			int nodeTextLen = currentNode.getFullText().length();
			if (nodeTextLen > 0) {
				SimpleAttributeSet attrSet = new SimpleAttributeSet();
				StyleConstants.setBold(attrSet, true);
				StyleConstants.setFontSize(attrSet, 14);
				applyAttributes(nodeTextOffset, nodeTextLen, attrSet, true);
			}
			applyTokenColors(root);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Paints an entire sequence of characters using the same foreground color.
	 * 
	 * @param start First character to be colored
	 * @param length Nimber of characters to be colored
	 * @param depth Depth of the expression node the character sequence belongs to (determines color)
	 */
	public final void setColorRange(int start, int length, int depth) {
		SimpleAttributeSet attrSet = new SimpleAttributeSet();
		// Depths 0 to 5 pick depthColors in order; depth 6 or more is black.
		StyleConstants.setForeground(attrSet, depth >= depthColors.length ? Color.BLACK : depthColors[depth]);
		// replace is false so the color merges into existing attributes and keeps the bold from
		// the caret node.
		applyAttributes(start, length, attrSet, false);
	}

	private void applyAttributes(int index, int textLen, AttributeSet set,
			boolean replace) {
		changeNotifyEnabled = false;
		document.setCharacterAttributes(index, textLen, set, replace);
		changeNotifyEnabled = true;
	}

	/**
	 * Insert a function at current cursor position
	 * 
	 * @param expression function expression.
	 */
	public final void insertFunction(String expression) {
		try {
			changeNotifyEnabled = false;
			selectNotifyEnabled = false;
			boolean needComma = false; // indicates if a function separator (,) needs to be inserted before appending the function
			int pos = 0;
			if ((pos = this.getSelectionStart()) > 0) {
				String neighbor = this.getText(pos - 1, 1);
				needComma = "(,+-*/=><;".indexOf(neighbor) < 0;
			}
			if (needComma) {
				expression = "," + expression;
			}
			replaceSelection(expression);
			// Moves the caret inside a trailing pair of parentheses: inserting "sum()" at offset 4
			// gives 4 + 5 - 1 = 8, just before ')'.
			int newPos = pos + expression.length();
			if (expression.charAt(expression.length() - 1) == ')') {
				newPos--;
			}
			// The flags come back on before notifying, so the listener gets one change event for
			// the whole insertion; setCaretPosition then drives the caret path.
			changeNotifyEnabled = true;
			selectNotifyEnabled = true;
			notifyExpressionChanged();
			this.setCaretPosition(newPos);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Undo last change
	 */
	public final void undo() {
		try {
			// Both flags are off while undoManager replays, so the intermediate document events
			// are not reported. The finally block restores them and sends one change and one caret
			// notification, even when nothing was undone or an exception was caught.
			changeNotifyEnabled = false;
			selectNotifyEnabled = false;
			if (undoManager.canUndo()) {
				undoManager.undo();
			}
		} catch (CannotUndoException e) {
			System.out.println("Unable to undo: " + e);
			e.printStackTrace();
		} finally {
			changeNotifyEnabled = true;
			selectNotifyEnabled = true;
			notifyExpressionChanged();
			notifyCaretMoved(getCaretPosition());
		}
	}

	/**
	 * Redo last change
	 */
	public final void redo() {
		try {
			// Mirrors undo, using canRedo and redo.
			changeNotifyEnabled = false;
			selectNotifyEnabled = false;
			if (undoManager.canRedo()) {
				undoManager.redo();
			}
		} catch (CannotUndoException e) {
			System.out.println("Unable to redo: " + e);
			e.printStackTrace();
		} finally {
			changeNotifyEnabled = true;
			selectNotifyEnabled = true;
			notifyExpressionChanged();
			notifyCaretMoved(getCaretPosition());
		}
	}

}
