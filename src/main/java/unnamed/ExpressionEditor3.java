package unnamed;

import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionListener;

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

/*
 * Routines:
 * (1) update color-coded appearances.
 * (2) highlight the current selected area.
 * (3) insert text into specified position.
 * (4) replace a specified range.
 * (5) undo and redo.
 * (*) Fire change and select events to ExpressionListener.
 */

public final class ExpressionEditor3 extends JTextPane
{
	// Attributes
	//
	private Style defaultStyle = null;

	private ExpressionListener expressionListener = null;

	/**
	 * Cleared around programmatic edits so fireExpressionChanged stays silent.
	 */
	boolean notifyChanges = true;

	boolean notifySelection = true;

	private StyleContext styleContext = null;

	private StyledDocument styledDoc = null;

	/**
	 * Keep tracking of redo/undo status
	 */
	protected UndoManager undoManager = new UndoManager();

	/**
	 * -1 matches no caret position, so the first selectLevel call always notifies.
	 */
	private int currentLevel = -1;

	/**
	 * The color array to be used by different levels, don't change its content
	 * in runtime, so we don't need to instantiate it every time.
	 */
	private static Color[] levelColors =
	{ Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.PINK };

	public ExpressionEditor3(boolean undoable)
	{
		super();

		styleContext = new StyleContext();

		styledDoc = new GuardedStyledDocument(this, styleContext);

		setStyledDocument(styledDoc);

		// Only undoable editors record edits for undo and redo.
		if (undoable)
		{
			styledDoc.addUndoableEditListener(new UndoEditListener(this));
		}

		setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));

		defaultStyle = styleContext.getStyle(StyleContext.DEFAULT_STYLE);
		setFont(new Font("Courier New", Font.PLAIN, 14));
		StyleConstants.setAlignment(defaultStyle, StyleConstants.ALIGN_LEFT);
		StyleConstants.setFontSize(defaultStyle, 14);
		StyleConstants.setBold(defaultStyle, false);
		StyleConstants.setForeground(defaultStyle, new Color(0, 0, 0));

		//
		// Catch the click on the expression editor.
		//
		addCaretListener(new CaretPositionListener(this));
	}

	public final void setExpressionListener(ExpressionListener el)
	{
		this.expressionListener = el;
	}

	public final void setText(String s)
	{
		// Replacing the text programmatically raises no change event.
		notifyChanges = false;
		super.setText(s);
		notifyChanges = true;
	}

	public final void selectLevel(int selPos)
	{
		if (notifySelection && expressionListener != null)
		{
			// Events fire only when the level changes; currentLevel is set before updateHighlight
			// because updateHighlight reads it.
			if (currentLevel != selPos)
			{
				expressionListener.selectChanged(selPos);
				currentLevel = selPos;
				// Call highlight of current node.
				this.updateHighlight();
				this.invalidate();
			}
		}
	}

	public final void fireExpressionChanged()
	{
		if (notifyChanges && expressionListener != null)
		{
			expressionListener.expressionChanged(this.getText());
			// Call highlight of current node.
			this.updateHighlight();
		}
	}

	/**
	 * Replace the specified range with the given replacement.
	 * 
	 * @param pos
	 * @param len
	 * @param replace
	 */
	public final void replaceRange(int pos, int len, String replace)
	{
		// The range is replaced through insertFormula, so it may gain a leading comma and the
		// caret moves.
		this.select(pos, pos + len);
		this.insertFormula(replace);
	}

	public final void insertAt(int pos, String str)
	{
		try
		{
			// Inserted text takes the current character attributes; a bad position is printed and
			// ignored.
			styledDoc.insertString(pos, str, this.getCharacterAttributes());
		}
		catch (BadLocationException ble)
		{
			ble.printStackTrace();
		}
	}

	/**
	 * Color all the nodes with different levels.
	 * 
	 * @param currNode
	 *            current node.
	 */
	private void colorNodes(ExpNode currNode)
	{
		Queue nodeList = new LinkedList();
		ExpressionParser.getNodeQueue(nodeList, currNode);
		// pos is the running sum of node text lengths, so the queue must list nodes in text order
		// and cover the whole expression.
		int pos = 0;
		while (!nodeList.isEmpty())
		{
			currNode = (ExpNode) nodeList.poll();

			String nodeTxt = currNode.getText();
			switch (currNode.getType())
			{
			// Only types 6 and 7 are colored; case 6 falls through to 7 and other types just
			// advance pos.
			case ExpNode.eLBrackets:
			case ExpNode.eRBrackets:
				this.colorRange(pos, nodeTxt.length(), currNode.getLevel());
			default:
				;
			}

			pos += nodeTxt.length();
		}
	}

	private void updateHighlight()
	{
		// The whole text is reset to the default style first so bold and colors from the previous
		// level do not remain.
		this.applyAttributes(0, this.getText().length(), defaultStyle, true);
		try
		{
			ExpressionParser parser = new ExpressionParser(this.getText());
			ExpNode rootNode = parser.start();
			ExpNode currNode = ExpressionParser.getPositionFormula(rootNode, this.currentLevel);
			int pos = ExpressionParser.getSubExpressionPosition(rootNode, currNode);
			int len = currNode.getSubExpression().length();
			if (len > 0)
			{
				// Make the node bold font.
				SimpleAttributeSet boldSet = new SimpleAttributeSet();
				StyleConstants.setBold(boldSet, true);
				StyleConstants.setFontSize(boldSet, 14);
				this.applyAttributes(pos, len, boldSet, true);
			}
			this.colorNodes(rootNode);
		}
		catch (Throwable t)
		{
			// A parse failure is printed and leaves the text in the default style.
			t.printStackTrace();
		}
	}

	/**
	 * Color the specified range with different color according to the specified
	 * level.
	 * 
	 * @param offset
	 * @param length
	 * @param level
	 */
	public final void colorRange(int offset, int length, int level)
	{
		SimpleAttributeSet levelSet = new SimpleAttributeSet();
		// Levels 0 to 5 index levelColors; deeper levels are drawn black.
		StyleConstants.setForeground(levelSet, level > 5 ? Color.BLACK : levelColors[level]);
		this.applyAttributes(offset, length, levelSet, false);
	}

	private void applyAttributes(int offset, int length, AttributeSet attrSet, boolean replace)
	{
		// Clearing notifyChanges keeps fireExpressionChanged silent while styles are applied.
		notifyChanges = false;
		styledDoc.setCharacterAttributes(offset, length, attrSet, replace);
		notifyChanges = true;
	}

	public final void insertFormula(String formula)
	{
		try
		{
			// Avoid to trigger the change event.
			notifyChanges = false;
			// Avoid to trigger the select change event.
			notifySelection = false;

			int start = this.getSelectionStart();
			if (start > 0)
			{
				// Prefix a comma unless the character just before the
				// current position is an opening parenthesis, separator or operator.
				String lastChar = this.getText(start - 1, 1);
				if ("(,+-*/=><;".indexOf(lastChar) < 0)
				{
					formula = "," + formula;
				}
			}
			this.replaceSelection(formula);
			int pos = 0;
			// The caret ends before a trailing ')' so arguments can be typed inside: start 5 with
			// "SUM()" puts it at 9. An empty formula at position 0 throws here.
			if (formula.charAt(formula.length() - 1) == ')')
			{
				pos = start + (formula.length() - 1);
			}
			else
			{
				pos = start + formula.length();
			}
			// Enable the locker and highlight.
			notifyChanges = true;
			notifySelection = true;
			this.fireExpressionChanged();
			// Move caret after the inserted formula, or before its closing parenthesis.
			this.setCaretPosition(pos);
		}
		catch (BadLocationException ble)
		{
			ble.printStackTrace();
		}
	}

	public final void undo()
	{
		try
		{
			// Avoid to trigger the change event.
			notifyChanges = false;
			// Avoid to trigger the select change event.
			notifySelection = false;
			if (undoManager.canUndo())
			{
				undoManager.undo();
			}
		}
		catch (CannotUndoException cue)
		{
			System.out.println("Unable to undo: " + cue);
			cue.printStackTrace();
		}
		finally
		{
			// Enable the auto trigger.
			notifyChanges = true;
			notifySelection = true;
			this.fireExpressionChanged();
			this.selectLevel(this.getCaretPosition());
		}
	}

	public final void redo()
	{
		try
		{
			// Avoid to trigger the change event.
			notifyChanges = false;
			// Avoid to trigger the select change event.
			notifySelection = false;
			if (undoManager.canRedo())
			{
				undoManager.redo();
			}
		}
		catch (CannotUndoException cue)
		{
			System.out.println("Unable to redo: " + cue);
			cue.printStackTrace();
		}
		finally
		{
			// Enable the auto trigger.
			notifyChanges = true;
			notifySelection = true;
			this.fireExpressionChanged();
			this.selectLevel(this.getCaretPosition());
		}
	}
}
