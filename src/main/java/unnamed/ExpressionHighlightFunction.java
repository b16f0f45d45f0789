/*
 * Installs syntax highlighting on a rich-text control of a bill form and keeps it current while
 * the user types. eval finds the control named by its first parameter and collapses one layout
 * row. It then swaps the control's editor kit and document for a styled document, carrying the old
 * text across, and attaches undo and caret listeners that share this function's state.
 * highlightExpression parses the text and colours formulas, brackets and comma tokens by bracket
 * depth, then reports the caret's sub-expression to the UI expression engine. scheduleHighlight
 * debounces this work through refreshTimer, and enabled switches it off.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIExp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.expression.ExpressionFunction;
import com.hexidec.ekit.EkitCore;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Color;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public final class ExpressionHighlightFunction implements IUIFunctionImpl {

	/**
	 * While false, scheduleHighlight schedules nothing.
	 */
	boolean enabled = true;

	/**
	 * Holds the most recently created Timer so the next scheduleHighlight call can cancel it.
	 */
	Timer refreshTimer = null;

	private ExpressionHighlightFunction(ExpressionFunction ef) {
		super();

	}

	public final Object eval(BillViewer _doc, String _tag, Object[] _param) {
		try {
			String controlKey = VarUtil.toString(_param[0]);

			RichTextHostPanel rth;
			FormLayout fly;
			final JTextPane editor;
			// A null focus component ends the call quietly; a component of another type makes the
			// cast throw, and the catch below rethrows it.
			if ((rth = (RichTextHostPanel) _doc.getBillForm().getHeadCtrl(controlKey).toFocusComponent()) == null) {
				return null;
			}
			final EkitCore ekitCore = rth.getEditorKit();
			fly = (FormLayout) rth.getLayout();
			// Collapses layout row 1 to zero height.
			fly.setRowSpec(1, new RowSpec("fill:0px:none"));
			editor = rth.getTextPane();
			final StyleContext styleContext;
			final Style def;
			final StyledDocument doc;
			final BillUIExp uiexp;
			styleContext = new StyleContext();
			def = styleContext.getStyle("default");
			uiexp = _doc.getUIExp();
			// The document receives def before def is styled; the setters below change that same
			// Style object, so the document still sees them.
			doc = new ChangeNotifyingDocument(this, styleContext, uiexp, editor, def);
			StyleConstants.setAlignment(def, StyleConstants.ALIGN_LEFT);
			StyleConstants.setFontSize(def, 14);
			StyleConstants.setBold(def, false);
			StyleConstants.setForeground(def, new Color(0, 0, 0));

			String text = "";
			if (editor.getDocument().getLength() > 0) {
				// Reads from offset 1, so the old document's first character is not carried over;
				// a length of 5 copies characters 1 to 4.
				text = editor.getText(1, editor.getDocument().getLength() - 1);
			}
			// The kit is set first, then the document, then the text, so the text is inserted into
			// the new styled document rather than the old one.
			editor.setEditorKit(new StyledEditorKit());
			editor.setDocument(doc);
			editor.setText(text);
			doc.addUndoableEditListener(new UndoStateListener(this, ekitCore));

			editor.addCaretListener(new CaretSyncListener(this, uiexp, editor,
					def));

			return null;
		} catch (Throwable e) {
			// Checked exceptions leave eval unchanged even though it declares none.
			throw sneakyThrow(e);
		}
	}

	/** 按颜色索引设置前景色 */
	private void applyColor(JTextPane editorPane, int start, int len,
			int colorIndex) {
		SimpleAttributeSet attributes;
		// The colour index wraps around the palette; with six colours, depth 7 uses colors[1].
		StyleConstants.setForeground(
				attributes = new SimpleAttributeSet(),
				ExpressionFunction.colors[colorIndex % ExpressionFunction.colors.length]);
		setAttributes(editorPane, start, len, attributes);
	}

	private static void setAttributes(JTextPane editorPane, int start, int len,
			AttributeSet attributes) {
		((StyledDocument) editorPane.getDocument()).setCharacterAttributes(
				start, len, attributes, false);
	}

	public final void highlightExpression(BillUIExp uiexp,
			JTextPane editorPane, Style myDef, String text, int caretPos)
			throws Throwable {
		ExpressionParser ep;
		// The caret node is looked up at caretPos - 1, the character just before the caret.
		ExpNode root = (ep = new ExpressionParser(text)).start();
		ExpNode caretNode = ExpressionParser.getPositionFormula(root,
				caretPos - 1);
		Queue<ExpNode> queue = new LinkedList<ExpNode>();
		int pos = 0;
		int deep = 0;
		int caretDeep = -1;
		int caretPosition = -1;
		int paramCount = 0;
		ExpressionParser.getNodeQueue(queue, root);
		// Resets the whole text to the default style so colours from the previous pass do not
		// linger.
		setAttributes(editorPane, 0, editorPane.getText().length(), myDef);
		System.out.println("clearStyle");
		// pos advances by each node's text length, so node texts must follow each other in text
		// order for the offsets to line up.
		while (!queue.isEmpty()) {
			ExpNode node = queue.poll();
			String exp = node.getText();
			// 按节点类型与括号深度设置前景色，实现语法高亮
			switch (node.getType()) {
			case ExpNode.eFormula: {
				if (node == caretNode) {
					caretDeep = deep;
					caretPosition = pos;
				}
				if (deep >= 0) {
					applyColor(editorPane, pos, exp.length(), deep);
				}
				break;
			}
			case ExpNode.eToken: {
				if (exp.indexOf(",") >= 0) {
					applyColor(editorPane, pos, exp.length(), deep - 1);
				}
				break;
			}
			// An opening bracket is coloured with the depth it opens minus one, matching its
			// closing bracket; in "f(a)", '(' raises deep to 1 and uses colour 0, and ')' uses
			// colour 0 and drops deep back to 0.
			case ExpNode.eLBrackets: {
				deep++;
				if (deep > 0) {
					applyColor(editorPane, pos, exp.length(), deep - 1);
				}
				break;
			}
			case ExpNode.eRBrackets: {
				if (deep > 0) {
					applyColor(editorPane, pos, exp.length(), deep - 1);
				}
				// When a closing bracket returns to the caret formula's depth, the colour is
				// cleared from the caret formula's start to the end of that bracket. paramCount is
				// then reset to the count of characters after the bracket.
				if (--deep == caretDeep) {
					if ((paramCount = pos + exp.length() - caretPosition) > 0) {
						setAttributes(editorPane, caretPosition, paramCount,
								new SimpleAttributeSet());
					}
					paramCount = text.length() - pos - exp.length();
					caretDeep = -1;
				}
				break;
			}
			default:
				break;
			}
			pos += exp.length();
		}
		// Runs only if the caret node was a formula met during the walk.
		if (caretPosition >= 0) {
			String args = "_setSubExpIndex(" + caretPosition + ","
					+ paramCount + ")";
			System.out.println("expressionStyle:" + args);
			uiexp.evaluate(args, "设置鼠标选中的子表达式");
		}
		System.out.println("expressionStyle over");
	}

	// 延迟 200 毫秒重新高亮，重复触发时取消上一次的计划
	static void scheduleHighlight(ExpressionHighlightFunction function,
			BillUIExp uiexp, JTextPane editor, Style def) {
		// Does nothing while disabled or when App.isWebMid() is true.
		if (function.enabled && !App.isWebMid()) {
			if (function.refreshTimer != null) {
				function.refreshTimer.cancel();
			}
			// Each call makes a fresh Timer; cancelling the previous one drops its pending task,
			// so only the last call within 200 ms highlights.
			function.refreshTimer = new Timer();
			function.refreshTimer.schedule(new HighlightTask(function, uiexp,
					editor, def), 200L);
		}
	}

	public ExpressionHighlightFunction(ExpressionFunction ef, byte marker) {
		this(ef);
	}

	// 原样抛出受检异常，无需在方法上声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
