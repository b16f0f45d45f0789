/*
 * Fills a parameter grid for a sub-expression that is being edited. It parses the expression text
 * into a node queue and checks that it starts with a function name and an opening bracket. It then
 * looks the function up in a formula file. The function name, result, variable-count flag and,
 * when present, that parameter's title and description are published as UI variables. The
 * remaining nodes are split into argument strings. Finally, a row set with one row per parameter
 * is built and stored on the bill document.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Parameter;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.expression.ExpressionFunction;
import com.vellelia.myerp.expression.ExpressionTranslater;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * [FillParaList()] 子表达式，自动填充参数列表的值
 */

public final class FillParaListFunction implements IUIFunctionImpl {
	
	private FillParaListFunction(ExpressionFunction _function) {
		
	}

	public FillParaListFunction(ExpressionFunction _function, byte unused) {
		this(_function);
	}
    
    /**
     * iADOrstType[0] is the expression text, [1] is an optional row-set type (default 3) and [2]
     * is an optional formula file name (default "Formula.xml").
     */
    public final Object eval(BillViewer billViewer, String sqls, 
    		Object[] iADOrstType) throws Throwable{
    	
    	//表达式
    	String expression = VarUtil.toString(iADOrstType[0]);
    	
    	ExpressionParser parser = new ExpressionParser(expression);
    	System.out.println("FillParaListImpl:"+billViewer.evaluate("getEditingValue(expression)", ""));
    	System.out.println("FillParaListImpl:"+billViewer.evaluate("getVariable(__subExpRightIndex)", ""));
    	System.out.println("FillParaListImpl:"+expression);
    	ExpNode mainNode = parser.start();
    	Queue mainChildNodes = new LinkedList();
    	// The parser flattens the expression into a queue. The first node must have empty text,
    	// the next is the function name, then comes its left bracket, and everything after that is
    	// the arguments.
    	ExpressionParser.getNodeQueue(mainChildNodes, mainNode);
    	if(!((ExpNode)mainChildNodes.poll()).getText().equals("")){
    		throw new RuntimeException("表达式解析规则变了.");
    	}
    	ExpNode functionName = (ExpNode)mainChildNodes.poll();
    	// 函数名节点
    	if(functionName.getType()!=ExpNode.eFormula){
    		System.out.println("run FillParaList break");
    		// Returns false without building a row set when the expression does not start with a
    		// function call.
    		return false;
    	}
    	String formulaName = functionName.getText().trim();
    	billViewer.getUIExp().evaluate("addVariable(__SubExpFormulaName,"+formulaName+")","设置函数名");
    	ExpNode bracketOrFunctionParams = (ExpNode)mainChildNodes.poll();
    	// 左括号节点
    	if(bracketOrFunctionParams.getType()!=ExpNode.eLBrackets){
    		throw new RuntimeException("不正确的子表达式.");
    	}

        //公式信息
        String formulaFile = "Formula.xml";
        if (iADOrstType.length > 2) {
        	formulaFile = VarUtil.toString(iADOrstType[2]);
        }
    	
    	Formula formula = ExpressionTranslater.getFormulaData(formulaFile).getFormula(formulaName);
    	String result = "";
    	if(formula!=null)result = formula.Result;
    	billViewer.getUIExp().evaluate("addVariable(__FormulaResult,{"+result+"})","设置函数返回值");
    	
    	// A formula whose only parameter is of type one takes a variable number of arguments.
    	boolean hasSpecialParameter = false;
    	if (formula != null && formula.parameters!=null 
    			&&formula.parameters.Count() == 1 
    			&&((Parameter)formula.parameters.Item(0)).isTypeOne()) {
    		hasSpecialParameter = true;
    	}
    	billViewer.getUIExp().evaluate("addVariable(__IsNoLimitParaCount,"+String.valueOf(hasSpecialParameter)+")","设置是否非固定参数个数");
    	if(hasSpecialParameter){
    		billViewer.getUIExp().evaluate("addVariable(__IsNoLimitParaTitle,{"+((Parameter)formula.parameters.Item(0)).Title+"})","设置是否非固定参数名称");
        	billViewer.getUIExp().evaluate("addVariable(__IsNoLimitParaDesciption,{"+((Parameter)formula.parameters.Item(0)).description+"})","设置是否非固定参数描述");
    	}
    	String pubsParam = "";
    	// A value of -1 means the code is inside the function's own bracket only, and each nested
    	// left bracket raises it. Commas and right brackets at -1 end an argument, while deeper
    	// ones are kept as text. For example, the nodes a , g ( b , c ) ) yield the arguments "a"
    	// and "g(b,c)".
    	int bracketCount = -1;
    	ArrayList listParam = new ArrayList();
    	while(!mainChildNodes.isEmpty()){
    		ExpNode temp = (ExpNode)mainChildNodes.poll();
    		String text = temp.getText();
    		switch(temp.getType()){
    		// 左括号
    		case ExpNode.eLBrackets:
    			bracketCount ++;
    			pubsParam += text;
    			break;
    		// 逗号
    		case ExpNode.eToken:
    			if(text.indexOf(",")>=0&&bracketCount==-1){
    				listParam.add(pubsParam);
        			pubsParam = "";
    			}
    			else{
    				pubsParam += text;
    			}
    			break;
    		// 右括号
    		case ExpNode.eRBrackets:
    			if(bracketCount==-1){
    				listParam.add(pubsParam);
        			pubsParam = "";
    			}
    			else{
    				bracketCount --;
    				pubsParam += text;	
    			}
    			break;
    		default:
    			pubsParam += text;
    		}
    	}
    	// Keeps a trailing argument when the closing bracket has not been typed yet.
    	if(pubsParam.length()>0){
    		listParam.add(pubsParam);
    	}
    	
    	int iFormulaParaCount = formula==null?0:formula.parameters.Count();
    	// A variable-count formula gets one extra row so a further argument can be entered. With
    	// one such parameter and three arguments, rowCount is max(1, 4) = 4. Every row reuses
    	// parameter 0's title and description, and the last row has no Parameter value.
    	int rowCount = Math.max(iFormulaParaCount,listParam.size()+(hasSpecialParameter ?1 :0));
    	System.out.println("FillParaListImpl:"+rowCount);
        int adoType = 3;
        
        if(iADOrstType.length > 1){
            adoType = VarUtil.toInt(iADOrstType[1]);
        }
        // Built from the meta table's fields, then stored on the bill document under the same
        // type.
        BKRowSet adoTemp = billViewer.getMetaTable().MetaFields.generateADORst(adoType);
        for(int i=0;i<rowCount;i++){
        	adoTemp.bkInsertRow();
        	Parameter para = null;
        	if(i<iFormulaParaCount){
        		para = (Parameter)formula.parameters.Item(i);
        		adoTemp.bkUpdateString("ParameterTitle", para.Title);
        		adoTemp.bkUpdateString("ParameterDescription", para.description);
        	}
        	else if(hasSpecialParameter){
        		para = (Parameter)formula.parameters.Item(0);
        	    adoTemp.bkUpdateString("ParameterTitle", para.Title);
        		adoTemp.bkUpdateString("ParameterDescription", para.description);	
        	}
        	if(i<listParam.size()){
        		adoTemp.bkUpdateString("Parameter", (String)listParam.get(i));
        	}
        }
        billViewer.getBillDoc().setRst(adoType,adoTemp);
        return true;
    }
}
