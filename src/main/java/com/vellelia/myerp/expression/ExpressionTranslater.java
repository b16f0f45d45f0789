/*
 * Rewrites an expression into readable text. It parses the expression into nodes and replaces each
 * variable, numeric constant or formula keyword with a description, then joins the results.
 * Variables and constants go to the IExpVariableTranslater set on the instance; without one they
 * stay as written. Formula captions come from formula files, each loaded once per file name and
 * cached in a static map. The file is read through a remote resolver when a config copy exists,
 * and through a local one otherwise.
 */
package com.vellelia.myerp.expression;

import com.vellelia.myerp.billui.common.ExpressionParser;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpNode;
import com.vellelia.myerp.billui.itemui.ExpressionInput.Formula;
import com.vellelia.myerp.billui.itemui.ExpressionInput.FormulaData;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMetaLocalResolver;
import com.vellelia.myerp.core.BillMetaRemoteResolver;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.collections.map.CaseInsensitiveMap;

public class ExpressionTranslater {
	private static String formulaFileName = "Formula.xml";// 公式默认文件名
	/**
	 * Created on first load and keyed by file name without regard to case.
	 */
	private static CaseInsensitiveMap formulaDataCache = null;
	private IExpVariableTranslater variableTranslater;

	/**
	 * 从缓存取FormulaData对象
	 * 
	 * @return FormulaData对象
	 */
	public static FormulaData getFormulaData() {
		return ExpressionTranslater.getFormulaData(ExpressionTranslater.formulaFileName);
	}

	/**
	 * 从缓存取FormulaData对象
	 * 
	 * @param fileName
	 *            公式对象文件名
	 * @return FormulaData对象
	 */
	public static FormulaData getFormulaData(String fileName) {
		// The unlocked check is a fast path. The second check inside the lock stops two threads
		// loading the same file twice.
		if (ExpressionTranslater.formulaDataCache == null || !ExpressionTranslater.formulaDataCache.containsKey(fileName)) {
			synchronized (ExpressionTranslater.class) {
				if (ExpressionTranslater.formulaDataCache == null || !ExpressionTranslater.formulaDataCache.containsKey(fileName)) {
					FormulaData formulaData = new FormulaData(ExpressionTranslater.getResolver(fileName), fileName);
					formulaData.load();
					if (ExpressionTranslater.formulaDataCache == null) {
						ExpressionTranslater.formulaDataCache = new CaseInsensitiveMap();
					}
					// The entry is added only after load() returns, so a failed load caches
					// nothing and the next call tries again.
					ExpressionTranslater.formulaDataCache.put(fileName, formulaData);
				}
			}
		}

		return (FormulaData) ExpressionTranslater.formulaDataCache.get(fileName);
	}

	/**
	 * 公式数据文件的文件处理接口实现(本地或远程文件)
	 * 
	 * @param fileName
	 *            公式数据文件名
	 * @return 文件处理接口实现对象
	 */
	public static IFileResolver getResolver(String fileName) {
		// On a system using "/" this gives "/Module/SCM/Bill/Formula.xml" for the default file.
		String relFileName = File.separator + "Module" + File.separator + "SCM" + File.separator + "Bill" + File.separator + fileName;
		// Either the module path or the bare file name existing as a config file selects the
		// remote resolver.
		if (BKMSysBase.isExistConfigFile(relFileName, App.getGlobalEnv()) || BKMSysBase.isExistConfigFile(fileName, App.getGlobalEnv())) {
			return new BillMetaRemoteResolver(null);
		} else {
			return new BillMetaLocalResolver("", App.getConfigPath(), null);
		}
	}

	public void setExpVariableTranslater(IExpVariableTranslater translater) {
		this.variableTranslater = translater;
	}

	/**
	 * 表达式解析，将变量转换成名称描述(中文描述)
	 * 
	 * @param expression
	 *            表达式
	 * @param formulaFile
	 *            公式维护文件名
	 * @return 解析后的表达式
	 */
	public String getTransferExpression(String expression, String formulaFile) {
		try {
			ExpressionParser parser = new ExpressionParser(expression);
			ExpNode expNode = parser.start();
			Queue<ExpNode> nodeQueue = new LinkedList<ExpNode>();
			ExpressionParser.getNodeQueue(nodeQueue, expNode);
			ExpNode aNode = null;
			Formula formula = null;
			String nodeKey = null;
			String nodeValue = null;
			String result = "";
			while (!nodeQueue.isEmpty()) {
				aNode = nodeQueue.poll();
				nodeKey = aNode.getText();
				String temp = "";
				// Node types other than these three leave temp empty, so their text is copied
				// unchanged.
				switch (aNode.getType()) {
				case ExpNode.eVariable: // 变量节点
					if (variableTranslater != null) {
						temp = variableTranslater.transferVariable(aNode);
					}
					break;
				case ExpNode.eConstandNumeric: // 常量节点
					if (variableTranslater != null) {
						temp = variableTranslater.transferConstantNumeric(aNode);
					}
					break;
				case ExpNode.eFormula: // 关键字符串
					formula = ExpressionTranslater.getFormulaData(formulaFile).getFormula(nodeKey);
					if (formula != null) {
						temp = formula.Caption;
					}
					break;
				}

				nodeValue = nodeKey;
				// A translation blank by StringUtil.isBlankOrStrNull keeps the node's own text.
				if (!StringUtil.isBlankOrStrNull(temp)) {
					nodeValue = temp;
				}
				result += nodeValue;
			}
			// The input is replaced only when the whole walk succeeds. On any throwable the trace
			// is printed and the original expression is returned.
			expression = result;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return expression;
	}

}
