/*
 * Links the expression editor to a parse tree, a translated read-only view and a formula help
 * panel. Each text change is parsed into rootNode. Each caret move picks the node at that
 * position, renders its translation into transferView and describes the matching formula in
 * helpPanel. Translation goes token by token through the TransferInterface: formulas, variables
 * and numeric constants may be rewritten, and any blank result falls back to the token's own text.
 * Edits made in the help panel come back through subExpressionChanged and replace the selected
 * node's text in the editor.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.common.StringUtil;

import java.util.LinkedList;
import java.util.Queue;

import javax.swing.JTextArea;

import unnamed.ExpressionEditor3;
import unnamed.FormulaHelpPanel;

public class WrapperExpressionInputUI  implements ExpressionListener {
	private ExpNode     rootNode = null;
	private ExpNode selectedNode = null;
	private TransferInterface transferer = null;
	
    public ExpressionEditor3 expressionField = new ExpressionEditor3(true);
    ExpressionEditor3 transferView = new ExpressionEditor3(false);
    JTextArea descriptionArea = new JTextArea();
    FormulaHelpPanel helpPanel = new FormulaHelpPanel();
    
    public WrapperExpressionInputUI(TransferInterface transferer) {
	    this.transferer = transferer;
	    transferView.setEditable(false);
	    descriptionArea.setVisible(false);
	    descriptionArea.setWrapStyleWord(true);
	    descriptionArea.setLineWrap(true);
	    descriptionArea.setEditable(false);
	    
	    expressionField.setExpressionListener(this);
	    helpPanel.expressionListener = this;
    }

    /**
     * A null expression is treated as empty. The caret position passed on is the text length, so
     * the help panel describes the node at the end of the expression.
     */
    public final void setExpression(String expression) {
    	if(expression == null) {
    		expression = "";
    	}
    	this.expressionField.setText(expression);
    	this.expressionChanged(expression);
    	this.selectChanged(this.expressionField.getText().length());
    }
    
    /**
     * This also replaces rootNode with the new parse. If parsing throws, the untranslated editor
     * text is returned.
     */
    public final String computeTransferExpression() {
    	String expression = this.expressionField.getText();
		try { 
			this.rootNode = new ExpressionParser(expression).start();
			expression = this.renderExpression(rootNode, false);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return expression;
    }
    
    /**
     * Nothing is inserted while the help panel holds focus.
     */
    public final void insertText(String text) {
    	if ( ! this.helpPanel.isFocusOwner())
    		this.expressionField.insertFormula(text);
    }
    
    /**
     * Tokens are taken in the order getNodeQueue fills the queue. currentPos is the running offset
     * in transferView, so each piece is appended after the previous one and brackets are coloured
     * by nesting level. For example, if A is translated to X and "+" and "1" come back blank, the
     * tokens A, +, 1 render as X+1. With transferField false, only the string is built.
     */
    private String renderExpression(ExpNode node, boolean transferField) { 
	    Queue<ExpNode> nodeQueue = new LinkedList<ExpNode>();
	    ExpressionParser.getNodeQueue(nodeQueue, node);
	    int currentPos = 0;
	    String transferExpression = "";
	    
	    if (transferField) {
	    	this.transferView.setText("");
	    }
		while ( ! nodeQueue.isEmpty()) {
			ExpNode nodeMy = nodeQueue.poll();
			String text = nodeMy.getText();
			String transferred = "";

			// node types: 1 formula, 3 variable, 8 numeric constant
			switch (nodeMy.getType()) {
			case ExpNode.eFormula:
				transferred = this.transferer.transferFormula(text);
				break;
			case ExpNode.eVariable:
				transferred = this.transferer.transferVariable(text);
				break;
			case ExpNode.eConstandNumeric:
				transferred = this.transferer.transferConstandNumeric(text);
			default:
				break;
			}
			
			if (StringUtil.isBlankOrStrNull(transferred)) {
				transferred = text;
			}
			
			if (transferField) {
				this.transferView.insertAt(currentPos, transferred);
				if (nodeMy.getType() == ExpNode.eLBrackets || nodeMy.getType() == ExpNode.eRBrackets) {
					this.transferView.colorRange(currentPos, transferred.length(), nodeMy.getLevel());
				}
			}
			transferExpression += transferred;
			currentPos += transferred.length();
		}
		
		if (transferField) {
			this.transferView.updateUI();
		}
		return transferExpression;
	}
    
    /**
     * Same token translation as renderExpression, with no view and no instance state, so callers
     * without a dialog can use it.
     */
    public static String transferExpression(ExpNode node, TransferInterface transferer) {
	    Queue<ExpNode> nodeQueue = new LinkedList<ExpNode>();
	    ExpressionParser.getNodeQueue(nodeQueue, node);
	    String transferExpression = "";
	    
		while ( ! nodeQueue.isEmpty()) {
			ExpNode nodeMy = nodeQueue.poll();
			String text = nodeMy.getText();
			String transferred = "";

			switch (nodeMy.getType()) {
			case ExpNode.eFormula:
				transferred = transferer.transferFormula(text);
				break;
			case ExpNode.eVariable:
				transferred = transferer.transferVariable(text);
				break;
			case ExpNode.eConstandNumeric:
				transferred = transferer.transferConstandNumeric(text);
			default:
				break;
			}
			
			if (StringUtil.isBlankOrStrNull(transferred)) {
				transferred = text;
			}
			
			transferExpression += transferred;
		}
		
		return transferExpression;
	}
    
    @Override
    public void expressionChanged(String expression) {
	    try { 
			this.rootNode = new ExpressionParser(expression).start();
			
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
    }

    @Override
    public void selectChanged(int pos) {
    	// Nothing happens until at least one parse has succeeded.
    	if(this.rootNode != null) { 
	    	this.selectedNode = ExpressionParser.getPositionFormula(this.rootNode, pos);
	    	this.renderExpression(this.selectedNode, true);   	
	    	// The trimmed node text is used as the formula name to look up, while the untrimmed
	    	// text is shown as the title.
	    	String formulaName = ExpressionParser.trim(this.selectedNode.getText());
	    	Formula formula = this.transferer.getFormula(formulaName);
	    	String formulaText = this.selectedNode.getText();
	    	Object[] parameters = this.selectedNode.getParameters();
	    	
	    	// refresh the help panel for the formula at the caret
	    	this.helpPanel.formula = formula;
	    	this.helpPanel.functionName = formulaText;
	    	this.helpPanel.titleLabel.setText("函数名: " + formulaText);
	    	ParameterCollection parameterCollection = null;
	    	if (formula != null) {
	    		this.helpPanel.returnValueArea.setWrappedText("  " + formula.Result);
	    		parameterCollection = formula.getParameters();
	    	} else {
	    		this.helpPanel.returnValueArea.setWrappedText("");
	    	}
	    	this.helpPanel.paramNameLabel.setText("");
	    	this.helpPanel.paramDescArea.setWrappedText("");
	    	this.helpPanel.paramTable.fillRows(parameterCollection, parameters);
    	}
    }
    
    /**
     * Unlike the dialog's insertFormula, types 1 and 2 both insert the bare caption without
     * quotes; any other type passes null to insertText.
     */
    public final void insertFormulaText(String caption, int returnType) {
   		String text = null;
   		
   		switch(returnType) {
   		case 0: text = caption + "()";
   			break;
   		case 1: text = caption;
   			break;
   		case 2: text = caption;
   			break;
   		}
   		
   		this.insertText(text);
    }
    
    @Override
    public void subExpressionChanged(String subExpression) {
		// The replaced range starts at the selected node's position in the whole tree and spans
		// the length of that node's current sub-expression.
		if (this.selectedNode != null && this.rootNode != null) {
			int pos = ExpressionParser.getSubExpressionPosition(this.rootNode, this.selectedNode);
			int length = this.selectedNode.getSubExpression().length();
			this.expressionField.replaceRange(pos, length, subExpression);
		}
	}
}
