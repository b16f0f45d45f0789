/*
 * Drives a formula editor around an ExpressionNode tree. expressionChanged reparses the text into
 * rootNode and reports it to changeListener. selectChanged(offset) picks the node at that offset,
 * rebuilds the explanation and example panes from its subtree and fills the function help panel.
 * rootNode and selectedNode are the shared state: selectChanged needs a tree from
 * expressionChanged, and subExpressionChanged needs both to write an edited argument back over the
 * selected node's text. Translations, examples and function data come from the TransferInterface
 * given at construction.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.expressioninput.ExpressionChangeListener;
import com.vellelia.myerp.uicontroldesign.expressioninput.ExpressionListener;
import com.vellelia.myerp.uicontroldesign.expressioninput.TransferInterface;

import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public final class ExpressionEditor implements ExpressionListener 
{

	private ExpressionNode rootNode           = null;
	private ExpressionNode selectedNode       = null;
	private TransferInterface transfer        = null;
	/**
	 * May stay null; expressionChanged checks it before notifying.
	 */
	ExpressionChangeListener changeListener;
        
	ExpressionTextPane formulaArea          = new ExpressionTextPane(true);
	ExpressionTextPane explanationArea      = new ExpressionTextPane(false);
	ExpressionTextPane exampleArea          = new ExpressionTextPane(false);
	JTextArea hintArea                      = new JTextArea();
	FormulaHelpPanel2 infoPanel             = new FormulaHelpPanel2();

	public ExpressionEditor(TransferInterface transfer) {
		this.transfer = transfer;
		explanationArea.setEditable(false);
		exampleArea.setEditable(false);
		hintArea.setVisible(false);
		hintArea.setWrapStyleWord(true);
		hintArea.setLineWrap(true);
		hintArea.setEditable(false);
		exampleArea.setBorder(new TitledBorder(null, "公式举例"));
		explanationArea.setBorder(new TitledBorder(null, "公式说明"));
		formulaArea.setExpressionListener(this);
		infoPanel.listener = this;
	}
	
	public final void setExpression(String formula) {
		if (formula == null) {
			formula = "";
		}
		formulaArea.setText(formula);
		expressionChanged(formula);
		// Selecting at the text length makes the node at the end of the formula current and fills
		// the help panel for it.
		selectChanged(formulaArea.getText().length());
	}
	
	public final void expressionChanged(String formula) {
		try {
			FormulaParser parser = new FormulaParser(formula);
			// rootNode is replaced only when parsing succeeds; after a parse error the previous
			// tree stays, yet the listener is still told of the new text.
			rootNode = parser.getRoot();
		} catch (Throwable t) {
			t.printStackTrace();
		}		
		// 通知外部环境，表达式已发生了变化
		if (changeListener != null) {
			changeListener.expressionChanged(formula);// notify the listeners
		}
	}

	
	public final void selectChanged(int start) {
		// Nothing can be described until a parse has produced a tree.
		if (rootNode == null) {
			return;
		}
		selectedNode = FormulaParser.findNodeAt(rootNode, start);
		
		// 收集selectedNode子树中的节点
		Queue<ExpressionNode> queue = new LinkedList<ExpressionNode>();
		FormulaParser.collectNodes(queue, selectedNode);

		String sqlString = "";
		int pos = 0;
		int examplePos = 0;
		explanationArea.setText("");
		exampleArea.setText("");
		// Each piece is inserted at the running offset, so pieces appear in queue order: texts "A"
		// then "BC" go in at 0 and 1, leaving pos at 3.
		while (!queue.isEmpty()) {
			ExpressionNode n = queue.poll();
			String s = n.getText();
			String type = "";
			switch (n.getType()) {
			case 1: 
				type = this.transfer.transferFormula(s);
				break;
			case 3: 
				type = this.transfer.transferVariable(s);
				break;
			case 8:
				type = this.transfer.transferConstandNumeric(s);
				break;
			}
			
			// Types other than 1, 3 and 8, or a blank translation, fall back to the node's raw
			// text.
			if (StringUtil.isBlankOrStrNull(type)) {
				type = s;
			}
			String example = transfer.getExample(s);
			explanationArea.insertTextAt(pos, type);
			exampleArea.insertTextAt(examplePos, example);
			// Only node types 6 and 7 get a colour, chosen by their resolved depth.
			if (n.getType() == 6 || n.getType() == 7) {
				explanationArea.setColorRange(pos, type.length(), n.resolveDepth());
			}
			sqlString += type;
			pos = pos + type.length();
			examplePos = examplePos + (example == null ? 0 : example.length());
		}
		explanationArea.updateUI();

		String text = selectedNode.getText();
		text = FormulaParser.trimWhitespace(text);// 去掉左右空格
		// The trimmed text is used for the lookup, while the untrimmed text is shown as the
		// function name.
		FormulaPropertyBag fp = transfer.getFormula(text);
		
		
		FormulaHelpPanel2 panel = infoPanel;
		String name = selectedNode.getText();
		Object[] paramNames = selectedNode.splitArguments();

		panel.functionInfo = fp;
		panel.functionName = name;
		panel.formulaLabel.setText("函数名: " + name);
		ParameterCollection2 parameters = null;
		// Without a matching formula the return value is cleared and the parameter table gets null
		// items.
		if (fp != null) {
			panel.returnValueArea.setWrappedText("  " + fp.result);
			parameters = fp.getChildren();
		} else {
			panel.returnValueArea.setWrappedText("");
		}
		panel.paramNameLabel.setText("");
		panel.paramDescriptionArea.setWrappedText("");
		ParameterGridPanel parameterPanel = panel.paramTable;
		parameterPanel.items = parameters;
		parameterPanel.setValues(paramNames);
		
	}
	
	public final void subExpressionChanged(String subExpression) {
		
		if (selectedNode == null || rootNode == null) {
			return;
		}
		// Replaces exactly the selected node's full text, starting at its character offset within
		// the whole formula.
		int offset = FormulaParser.charOffsetOf(rootNode, selectedNode);
		int length = selectedNode.getFullText().length();
		formulaArea.selectAndInsert(offset, length, subExpression);
	}
        
	public final void insertText(String function, int type) {
		String insertedStr = null;
		
		// Type 0 appends empty parentheses; types 1 and 2 insert the name as given.
		switch (type) {
			case 0:
				insertedStr = function + "()";
				break;
			case 1:
				insertedStr = function;
				break;
			case 2:
				insertedStr = function;
			break;
		}

		// Nothing is inserted while the help panel owns focus.
		if (!infoPanel.isFocusOwner()){
			formulaArea.insertFunction(insertedStr);
		}
	}
	

}
