/*
 * Evaluates bill formulas for one BillViewer and resolves each function call by name through an
 * ordered chain: @child/@parent redirection, parameter lookup, custom methods, the table's
 * ExpFunction, a static case-insensitive registry of IUIFunction providers, the viewer's own
 * function, then a shared CommonExpContext. The registry and common context are static, are built
 * by init when the class loads and are shared by every instance, while reInit replaces both. On
 * top of that dispatch it turns failed check rules into messages, computes field defaults, runs
 * pre/post triggers and evaluates EnabledWhen/VisibleWhen formulas, temporarily switching the
 * viewer's current field where needed.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.IBillMetaUIElement;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.billui.function.BillUIAnalysis;
import com.vellelia.myerp.billui.function.BillUIDocFunction;
import com.vellelia.myerp.billui.function.BillUIFunction;
import com.vellelia.myerp.billui.function.BillUIFunction2;
import com.vellelia.myerp.billui.function.BillUIGL;
import com.vellelia.myerp.billui.function.BillUIHandle;
import com.vellelia.myerp.billui.function.BillUIMiscFunction;
import com.vellelia.myerp.billui.function.BillUIWorkflow;
import com.vellelia.myerp.billui.function.DicFormula;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.Utils;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.dev.common.InvokeCustomMethod;
import com.vellelia.myerp.dev.ui.UIInVokeDynamicMethod;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.IExpContext;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.exp.debug.ExpEvaluaterDebug;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IExpContext2;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.expression.ExpressionFunction;
import com.vellelia.myerp.om.CommonExpContext;
import com.vellelia.myerp.om.ExpFunction;
import com.vellelia.myerp.ui.BillUIBiz.BillOptEntry;
import com.vellelia.myerp.ui.web.WebFormula;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 单据公式功能包装.
 */

public class BillUIExp extends ExpEvaluaterDebug implements IExpEvaluate, Serializable, IExpContext2 {
	private static final long serialVersionUID = 1L;

	/**
	 * commonExpContext表达式求值上下文. 静态，不需要序列化
	 */
	private static CommonExpContext commonExpContext = null;

	/**
	 * 单据公式扩展函数表，如果返回为null，也表示没有扩展该函数,为静态类，与billDoc无关
	 */
	private static HashMapKeyIgnoreCase<IUIFunction> uiFunctions = null;

	
	/**
	 * Returns null while the registry has not been built, for example when the static initializer
	 * failed; registerFunction stores keys in lowercase.
	 */
	public IUIFunction getUIFunction(String key){
		if(uiFunctions != null){
			return uiFunctions.get(key);
		}else{
			return null;
		}
	}

	/**
	 * 单据查看器
	 */
	protected BillViewer billViewer = null;

	static {
		// Any Throwable from init is logged and swallowed so the class still loads, which can
		// leave commonExpContext or uiFunctions null; the dispatch methods check both for null.
		try {
			init(BillUIHelp.getBillMetaData());
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	/**
	 * 初始化公共表达式上下文和单据公式函数表
	 * 
	 * @param metaData 元数据
	 */
	public static final void init(BillMetaData metaData) {
		// Each part is built only when still null, so repeated init calls keep the existing
		// context and registry; reInit is the way to replace them.
		if (BillUIExp.commonExpContext == null) {
			commonExpContext = new CommonExpContext(metaData);
		}

		if (uiFunctions == null) {
			registerUIFunctions();
		}
	}

	public BillUIExp(BillViewer oViewer) {
		this.billViewer = oViewer;

		// Without a viewer, expFunction is not assigned here and functionEval skips that step of
		// the lookup chain.
		if (this.billViewer != null) {
			// 函数在构造时确定表格
			BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
			expFunction = new ExpFunction(metaTable);
		}
	}

	public static CommonExpContext getCommonExpContext() {
		return commonExpContext;
	}

	public static void reInit(BillMetaData metaData) {
		// Rebuilds both unconditionally; because the registry map is replaced, functions added
		// earlier through registerExFunction are dropped.
		commonExpContext = new CommonExpContext(metaData);
		registerUIFunctions();
	}

	@Override
	public void clear() {
		super.clear();

		this.billViewer = null;
	}
	
	/**
	 * 用同一个单据查看器和给定参数生成新的BillUIExp
	 */
	@Override
	public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas) throws Throwable {
		// The new evaluator shares this viewer, so it builds its own ExpFunction for the same
		// table, and it carries the given parameters that getPara reads.
		BillUIExp newExpEvaluator = new BillUIExp(this.billViewer);
		newExpEvaluator.expFunctionParas = expFunctionParas;
		return newExpEvaluator;
	}

	/**
	 * 注册单据相关的公共函数
	 * 
	 */
	protected static synchronized void registerUIFunctions() {
		// Extension classes named in metadata are registered first and the built-in providers
		// after them; since put overwrites, a later provider listing the same name wins, e.g. if
		// an extension and BillUIFunction both list "Foo", BillUIFunction handles it.
		BillUIExp.uiFunctions = new HashMapKeyIgnoreCase<IUIFunction>();

		String sExtendFormula[] = BillUIExp.getExtendImpClass();
		for (String extendClassName : sExtendFormula) {
			BillUIExp.registerFunction(BillUIExp.getExtendImpInstance(extendClassName));
		}

		// 加入系统隐含公式

		BillUIExp.registerFunction(new BillUIHandle());

		// 通用的单据公式
		BillUIExp.registerFunction(new BillUIFunction());

		BillUIExp.registerFunction(new BillUIFunction2());

		BillUIExp.registerFunction(new BillUIDocFunction());

		BillUIExp.registerFunction(new BillUIGL());

		BillUIExp.registerFunction(new BillUIMiscFunction());
		
		BillUIExp.registerFunction(new DicFormula());
		
		BillUIExp.registerFunction(new BillOptEntry());
		
		BillUIExp.registerFunction(new BillUIAnalysis());
		
		BillUIExp.registerFunction(new BillUIWorkflow());
		
		//加入web公式
		BillUIExp.registerFunction(new WebFormula());
		BillUIExp.registerFunction(new ExpressionFunction());
	}

	/**
	 * 注册扩展函数
	 * 
	 * @param function
	 */
	private static synchronized void registerFunction(IUIFunction function) {
		// A null provider, as returned when an extension class fails to load, is ignored, and so
		// is a provider whose getNames returns null.
		if (function == null) {
			return;
		}

		if (function.getNames() == null) {
			return;
		}

		String[] funcName = function.getNames();
		for (String name: funcName) {
			// Keys are lowercased here and functionEval and parseDepend lowercase the name before
			// lookup, so "SUM" and "sum" reach the same provider.
			BillUIExp.uiFunctions.put(name.toLowerCase(), function);
		}
	}
	
	public static void registerExFunction(IUIFunction function) {
		// Builds the registry first if needed so the added function is not lost on a later lazy
		// build; a later reInit still discards it.
		if (uiFunctions == null) {
			registerUIFunctions();
		}
		registerFunction(function);
	}

	// sExtendFormula 以分号分隔，可以写多个

	private static String[] getExtendImpClass() {
		String sExtendFormula = "";

		// Provider IDs are read under "BillViewer" first and under "BillUIDocument" only when that
		// is blank; the result is split on ';' and blank entries become null providers downstream.
		sExtendFormula = BillUIHelp.getBillMetaData().MetaFormulaProgID.GetFormulaProgID("BillViewer");

		if (StringUtil.isBlankOrNull(sExtendFormula)) {
			sExtendFormula = BillUIHelp.getBillMetaData().MetaFormulaProgID.GetFormulaProgID("BillUIDocument");
		}

		String[] returnValue = StringUtil.splitHasNVL(sExtendFormula, ";");
		return returnValue;
	}

	private static IUIFunction getExtendImpInstance(String sExtendProg) {
		if (StringUtil.isBlankOrNull(sExtendProg)) {
			return null;
		}

		try {
			// 含有多个"."时视为完整类名，否则加上默认包名
			String className = "com.vellelia.myerp.ui." + sExtendProg;
			
			Map<Character, Integer> cmap = StringUtil.getCharMaps(sExtendProg);
			// More than one '.' counts as a full class name. For example, "a.b.C" is used as is,
			// while "x.Cls" becomes "com.vellelia.myerp.ui.x.Cls".
			if(cmap.get('.') != null && cmap.get('.') > 1){
				className = sExtendProg;
			}

			DebugUtil.debug("register UIFunction:" + className);
			// Instantiated through the dynamic-method class loader; an object that is not an
			// IUIFunction yields null rather than an error.
			Object instance = RttiUtil.instance(className, getClassLoader());
			if (!(instance instanceof IUIFunction)) {
				return null;
			}
			return (IUIFunction) instance;
		} catch (Throwable e) {
			// 按原名再注册一次
			try {
				// Any failure with the prefixed name triggers a retry with the name exactly as
				// configured; if that also fails, only the message or the full stack is reported
				// depending on IGNOREERRSTACK, and null is returned so registration skips it.
				DebugUtil.debug("register UIFunction 2:" + sExtendProg);
				Object instance = RttiUtil.instance(sExtendProg, getClassLoader());
				assert (instance instanceof IUIFunction);
				if (!(instance instanceof IUIFunction)) {
					return null;
				}
				return (IUIFunction) instance;
			} catch (Throwable e1) {
				if (DataConstant.IGNOREERRSTACK) {
					DebugUtil.error(e1.getMessage());
				} else {
					e1.printStackTrace();
				}
				return null;
			}
		}
	}

	private static final ClassLoader getClassLoader() {
		return UIInVokeDynamicMethod.getClassLoader();
	}

	@Override
	public Object functionEval(String name, Object[] paras) throws Throwable {
		// Same dispatch with no dependence tracking.
		return functionEval(name, paras, null);
	}

	@Override
	public Object functionEval(String name, Object[] paras, IDependence dependence) throws Throwable {
		// 以@child和@parent为后缀的公式到子或父单据中去处理
		// 但名称去掉@child和@parent

		// 处理@child/@parent
		if (StringUtil.endsWithIgnoreCase(name, "@child")) {
			// Only the last suffix is stripped and the rest is dispatched in the child's
			// evaluator, e.g. "Sum@child" runs "Sum" in the child; "F@child@child" reaches the
			// grandchild; a missing child yields true.
			String realName = name.substring(0, name.length() - "@child".length());
			BillViewer childViewer = billViewer.getBillChild();// 取子单据
			if (childViewer == null) {
				return true;
			}
			return childViewer.getUIExp().functionEval(realName, paras, dependence);
		} else if (StringUtil.endsWithIgnoreCase(name, "@parent")) {
			String realName = name.substring(0, name.length() - "@parent".length());
			BillViewer parentViewer = billViewer.getBillParent();// 取父单据
			if (parentViewer == null) {
				return true;
			}
			return parentViewer.getUIExp().functionEval(realName, paras, dependence);
		} else {
			// Parameter functions read the value stored under the first argument's string form
			// from this context's parameters.
			if(this.isParaFunction(name)){
				return getPara(VariantConvertor.toString(paras[0]));
			}
			
			// First match wins: custom methods override every registry, then the table's
			// ExpFunction, then the static registry.
			if (InvokeCustomMethod.isCustomMethod(getMetaTable(),name, paras, false)) {
				return UIInVokeDynamicMethod.invokeMethod(billViewer, name, paras);
			}else if (expFunction != null && expFunction.hasFunction(name)) {
				return expFunction.functionEval(this, name, paras, dependence);
			} else if (uiFunctions != null && uiFunctions.containsKey(name.toLowerCase())) {
				IUIFunction uiFunction = uiFunctions.get(name.toLowerCase());
				// Only IUIFunction2 providers receive the dependence object; plain providers get
				// just the viewer, name and arguments.
				if(uiFunction instanceof IUIFunction2){
					return ((IUIFunction2)uiFunction).eval(billViewer, name, paras, dependence);
				}else{
					return uiFunction.eval(this.billViewer, name, paras);
				}
			} else if (billViewer != null && billViewer.getUIFunction() != null) {
				return billViewer.getUIFunction().eval(billViewer, name, paras);
			} else if (commonExpContext != null) {
				BillDocument doc = null;
				if (billViewer != null) {
					doc = billViewer.getBillDoc();
				}
				// With no viewer, the common context is called with a null document.
				return commonExpContext.functionEval(doc, name, paras, dependence);
			} else {
				// Falls back to true when no evaluator is available at all.
				return true;
			}
		}
	}

	@Override
	public void parseDepend(String name, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
		// Mirrors the dispatch order of functionEval but records nothing for parameter and custom
		// functions, and does not consult @child/@parent or the viewer's own function.
		if (this.isParaFunction(name)){
			return;
		}
		
		// No argument values exist at parse time, so an all-null array sized to the node's child
		// count is passed.
		if (InvokeCustomMethod.isCustomMethod(this.getMetaTable(),name, new Object[node.jjtGetNumChildren()], false)) {
			// 如果是自定义函数，本身不处理
			return;
		}

		if (expFunction != null && expFunction.hasFunction(name)) {
			expFunction.parseDepend(name, node, globalExpProcess);
			return;
		}
		// A registered provider that does not implement IFunctionParseDepend contributes no
		// dependencies, and the return keeps the name from falling through to the common context.
		if (uiFunctions != null && uiFunctions.containsKey(name.toLowerCase())) {
			IUIFunction uiFunction = uiFunctions.get(name.toLowerCase());
			if(uiFunction instanceof IFunctionParseDepend){
				((IFunctionParseDepend)uiFunction).parseDepend(name, node, globalExpProcess);
			}
			return;
		}
		if (commonExpContext != null) {
			commonExpContext.parseDepend(name, node, globalExpProcess);
		}
	}
	/**
	 * 公式求值
	 * 
	 * @param exp
	 *            公式
	 * @return 公式返回值
	 */
	@Override
	public final Object evaluate(String exp, String des) throws Throwable {
		// Evaluated with no meta object or property attached.
		return evaluate(null, null, exp, des);
	}

	/**
	 * 检查规则公式返回值为 True/False，返回False时，会取错误说明
	 * 
	 * @param sCheckRule 检查规则
	 * @return 如果检查不通过，返回错误信息.如果检查通过，返回空串
	 */
	public String evalCheckRule(String sCheckRule) {
		return evalCheckRule(null, null, sCheckRule);
	}

	/**
	 * 检查规则公式返回值为 True/False，返回False时，会取错误说明
	 * 
	 * @param sCheckRule 检查规则
	 * @return 如果检查不通过，返回错误信息.如果检查通过，返回空串
	 */
	public String evalCheckRule(KeyPairObject metaObject, EProperty property, String sCheckRule) {
		String sDes = "";

		// Message sources are tried in order: document Log, the viewer's configured error text, a
		// String result, then pattern analysis of the rule.
		BillMetaLinkedTable metaTable = billViewer.getMetaTable();

		try {
			Object ret = evaluate(metaObject, property, sCheckRule, "");
			// A result that converts to true passes and yields an empty string.
			if (TypeConvert.getBoolean(ret) == true) {
				return "";
			}

			// 先取单据日志中的错误信息
			sDes = billViewer.getBillDoc().Log;
			if (!StringUtil.isBlankOrNull(sDes)) {
				return sDes;
			}

			sDes = billViewer.getErrDes(metaTable.getParentMetaData(), sCheckRule, sDes);
			if (!StringUtil.isBlankOrNull(sDes)) {
				return sDes;
			}

			// 从返回值里取错误信息
			if (ret != null && ret.toString().length() > 0 && ret instanceof String) {
				return ret.toString();
			}

			// 根据分析取错误信息
			return getErrDes(sCheckRule, metaTable);
		} catch (Throwable e) {
			// Errors never propagate: the message of the throwable chosen by
			// Utils.getBKErrThrowable is returned as the failure text.
			DebugUtil.error("表达式" + sCheckRule + "计算错误", e);
			Throwable e1 = Utils.getBKErrThrowable(e);
			return e1.getMessage();
		}
	}
	
	/**
	 * Collects every match in order of appearance.
	 */
	private ArrayList<String> getMatches(Matcher matchers) {
		ArrayList<String> parts = new ArrayList<String>();
		while(matchers.find()) {
			parts.add(matchers.group());
		}
		return parts;
	}

	// 缓存
	private static Map<String, String> errDesCache = new HashMap<String, String>();

	/**
	 * 取检查规则的错误描述，按表、规则和语言缓存
	 * 
	 * @param sCheckRule
	 * @param metaTable
	 * @return
	 */
	private String getErrDes(String sCheckRule, BillMetaLinkedTable metaTable) {
		Env env = App.getEnv(this.billViewer);
		
		// Key joins table key, rule text, language and language ID with ':', e.g. "T1:Qty >
		// 0:<lang>:<id>", so each language caches its own translated text.
		String key = new StringBuilder(128)
				.append(metaTable.Key)
				.append(":")
				.append(sCheckRule)
				.append(":").append(env.getLanguage())
				.append(":")
				.append(env.getLangID())
				.toString();
		if (errDesCache.containsKey(key)) {
			return errDesCache.get(key);
		}
		String errDes = getErrDes_(sCheckRule, metaTable);
		errDesCache.put(key, errDes);
		return errDes;
	}

	private String getErrDes_(String sCheckRule, BillMetaLinkedTable metaTable) {
		// 1 、Len(Htjbr) > 0 或 Htjbr <> "" 等，取字段的Caption
		String regex = "^[\\s]*([a-zA-Z_][a-zA-Z_@0-9]*|Len[\\s]*\\([\\s]*[a-zA-Z_][a-zA-Z_@0-9]*[\\s]*\\))[\\s]*(>[\\s]*0|<>\"\"|<>\\{\\})[\\s]*$";
		Pattern pa;

		Matcher matchers;

		int index = 0;
		String sFldKey = "";
		int fieldType = -1;

		BillMetaField oFld;
		
		int partCount = 0;
		ArrayList<String> parts = null;
		if (Pattern.matches(regex, sCheckRule)) {
			pa = Pattern.compile("[a-zA-Z_][a-zA-Z_@0-9]*");

			matchers = pa.matcher(sCheckRule);
			// 有多个串时取第2个串的字段，否则取第1个
			parts = getMatches(matchers);
			partCount = parts.size();
			if(partCount>0) {
				if(partCount>1) {
					index = 1;
				}
				sFldKey = parts.get(index);

				oFld = metaTable.MetaFields.Item(sFldKey);

				if (oFld != null) {
					fieldType = oFld.FieldType.get();
					// Text, ID and date types ask for input, numeric types ask for a value greater
					// than 0; any other type falls through to the later patterns and usually to
					// the generic message.
					switch (fieldType) {
					case EBillFieldType.ebftConstItemID:
					case EBillFieldType.ebftConstItemProp:
					case EBillFieldType.ebftConstVarchar:
					case EBillFieldType.ebftConstMultiItemID:
					case EBillFieldType.ebftConstDateInt: {
						return App.t("请输入") + App.t(oFld.Caption);
					}

					case EBillFieldType.ebftConstAmount:
					case EBillFieldType.ebftConstMoney:
					case EBillFieldType.ebftConstInt:
					case EBillFieldType.ebftConstDecimal: {
						return App.t("请输入大于0的") + App.t(oFld.Caption);
					}
					default:
						break;
					}

				}
			}
			
		}
		/**
		 * 2、IsNumeric( value(hzlsh) ),取字段的Caption
		 */
		regex = "^[\\s]*IsNumeric[\\s]*\\([\\s]*Value[\\s]*\\([\\s]*[a-zA-Z_][a-zA-Z_@0-9]*[\\s]*\\)[\\s]*\\)$";
		if (Pattern.matches(regex, sCheckRule)) {
			pa = Pattern.compile("[a-zA-Z_][a-zA-Z_@0-9]*");

			matchers = pa.matcher(sCheckRule);
			// 取第3个串的字段
			index = 2;
			parts = getMatches(matchers);
			sFldKey = parts.get(index);

			oFld = metaTable.MetaFields.Item(sFldKey);

			if (oFld != null) {
				return App.t("请输入数值的") + App.t(oFld.Caption);
			}
		}

		// 3、 HT_DJBM != 0
		regex = "^[\\s]*[a-zA-Z_][a-zA-Z_@0-9]*[\\s]*(!=|<>)[\\s]*0[\\s]*$";
		if (Pattern.matches(regex, sCheckRule)) {
			pa = Pattern.compile("[a-zA-Z_][a-zA-Z_@0-9]*");

			matchers = pa.matcher(sCheckRule);
			parts = getMatches(matchers);
				sFldKey = parts.get(0);

				oFld = metaTable.MetaFields.Item(sFldKey);

				if (oFld != null) {
					return App.t("请输入不为0的") + App.t(oFld.Caption);
				}
		}

		// The template is translated first and the rule text is inserted afterwards, so the rule
		// itself is never translated.
		return String.format(App.t("公式 %s检查不通过,请处理"), sCheckRule);
	}

	// 字段有固定默认值、默认值公式或初始公式时，认为有缺省值
	public boolean FldHasDefaultValue(BillMetaField metaFld) {
		// True when the field has a fixed default or a non-empty default or initial formula,
		// matching the three sources FldDefaultValue uses.
		boolean ret = metaFld.HasDefaultValue;
		if (!ret) {
			ret = !StringUtil.isEmpty(metaFld.DefaultFormulaValue) || !StringUtil.isEmpty(metaFld.InitialFormula);
		}
		return ret;
	}

	/*
	 * 计算字段缺省值: 1. 元数据中的固定值 2. 默认值公式 3. 初始公式
	 */
	public Object FldDefaultValue(BillMetaField metaFld) throws Throwable {
		// Only the first applicable source is used, e.g. a field with a fixed default and a
		// default formula gets the fixed value and the formula is not evaluated.
		Object ret = null;
		if (metaFld.HasDefaultValue) {
			ret = metaFld.DefaultValue;

		} else if (metaFld.DefaultFormulaValue != null && metaFld.DefaultFormulaValue.length() > 0) {
			// 计算期间临时切换当前字段
			BillMetaField oldCurFld = billViewer.SetCurFld(metaFld);
			ret = this.evaluate(metaFld, EControlProperty.epDefaultFormula, metaFld.DefaultFormulaValue,
					"计算 " + this.billViewer.getBillDoc().getMetaTable().Caption + "默认值" + metaFld.Caption + " ");
			billViewer.RestoreCurFld(oldCurFld);
		} else if (metaFld.InitialFormula != null && metaFld.InitialFormula.length() > 0) {

			// 计算期间临时切换当前字段
			BillMetaField oldCurFld = billViewer.SetCurFld(metaFld);
			// Unlike the default formula, the initial formula is evaluated without the field or
			// property attached.
			ret = this.evaluate(metaFld.InitialFormula,
					"计算 " + this.billViewer.getBillDoc().getMetaTable().Caption + "默认值" + metaFld.Caption + " ");
			billViewer.RestoreCurFld(oldCurFld);
		}

		if (ret != null) {
			// Any non-null result is converted to the field's type before it is returned.
			ret = BillHelper.ConvertValue(ret, metaFld, true);
		}
		
		return ret;
	}

	/**
	 * 单据级前置触发公式
	 * 
	 * @param controller
	 *            单据控制
	 */
	public static void processPreTriggers(BillViewer controller, BillMetaOpt opt) throws Throwable {
		// Runs with the controller's own evaluator; post-triggers differ only in the trigger list
		// and property.
		BillUIExp.processTriggers(
			controller.getUIExp(),
			controller,
			opt,
			opt.getPreTriggers(),
			EMetaOptProperty.emopPreTriggers
		);
	}

	/**
	 * 单据级后置触发公式
	 * 
	 * @param controller
	 */
	public static void processPostTriggers(BillViewer controller, BillMetaOpt opt) throws Throwable {
		BillUIExp.processTriggers(
			controller.getUIExp(),
			controller,
			opt,
			opt.getPostTriggers(),
			EMetaOptProperty.emopPostTriggers
		);
	}

	public static void processTriggers(
			ExpEvaluaterDebug expEvaluater, 
			BillViewer doc, 
			BillMetaOpt opt, 
			TBillFieldTrigger[] Triggers,
			EMetaOptProperty property
	)
			throws Throwable {
		String sDesc = "";

		sDesc = opt.Key;

		// Null or empty trigger arrays do nothing.
		if (Triggers == null || Triggers.length == 0) {
			return;
		}

		String sFldKey;

		BillMetaLinkedTable oTable = doc.getMetaTable();
		BillMetaField oFld;

		for (Integer index = 0; index < Triggers.length; index++) {
			sFldKey = Triggers[index].TgtFldKey;
			// 目标字段不存在时跳过
			if (!StringUtil.isBlankOrNull(sFldKey) && !oTable.MetaFields.exists(sFldKey)) {
				continue;
			}

			if (!StringUtil.isBlankOrNull(sFldKey)) {
				oFld = oTable.MetaFields.Item(sFldKey);

				assert doc != null;

				BillUIExp.pProcessTrg(expEvaluater, doc, oFld, opt, Triggers[index].Trigger,property);
			}else {//单据级触发
				expEvaluater.evaluate(opt, property, Triggers[index].Trigger, "计算 " + oTable.Caption + sDesc + "Trigger");
			}
		}
	}

	private static void pProcessTrg(ExpEvaluaterDebug oFormula, BillViewer oDoc, BillMetaField oFld, BillMetaOpt obj,
			String sTrigger, EMetaOptProperty property) throws Throwable {
		// bOne ends up true exactly when the field is not located in a UI data row, so only
		// data-row fields go through the viewer's per-row processTrigger.
		Boolean bOne = false;
		if (oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow
				&& oFld.getUILocation() != EBillFieldLocation.ebflNone) {
			bOne = true;
		}

		// 非明细行字段按单条计算
		if (oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
			bOne = true;
		}

		if (!bOne) {// 多条记录的明细表格
			oDoc.processTrigger(oFld, sTrigger,property, obj);
		} else {
			// Single-value fields get the formula result written directly through setValue.
			Object v = oFormula.evaluate(obj, property, sTrigger, "");
			oDoc.setValue(oFld.Key, false, false, true, v);
		}

	}

	/**
	 * 计算布尔公式，结果按公式缓存
	 * 
	 * @param exp
	 *            公式
	 * @return 计算结果
	 * @throws Throwable
	 */
	public boolean evaluateBoolean(String exp, String des, HashMap<String, Boolean> cache) throws Throwable {
		return evaluateBoolean(null, null, exp, des, cache);
	}

	public boolean evaluateBoolean(KeyPairObject metaObject, EProperty property, String exp, String des,
			HashMap<String, Boolean> cache /* 缓存变量 */) throws Throwable {
		// 如果cache包含exp表达式则返回Cache中的值
		if (cache != null) {
			// The cache is keyed by expression text only, so the same text evaluated with a
			// different meta object or property reuses the first result.
			if (!cache.containsKey(exp)) {
				cache.put(exp, evaluateBoolean(metaObject, property, exp, des));
			}
			return cache.get(exp);
		} else {
			// cache为null时，直接返回计算结果
			return evaluateBoolean(metaObject, property, exp, des);
		}
	}

	public boolean evaluateBoolean(String exp, String des) throws Throwable {
		return evaluateBoolean(null, null, exp, des);
	}

	public boolean evaluateBoolean(KeyPairObject metaObject, EProperty property, String exp, String des) throws Throwable {
		// The raw result is converted with TypeConvert.getBoolean.
		Object ret = evaluate(metaObject, property, exp, des);
		return TypeConvert.getBoolean(ret);
	}

	/**
	 * 计算字段可输入属性EnabledWhen公式
	 * 
	 * <li>EnabledWhen为空时，直接是true</li>
	 * 
	 * @param metaFld
	 * @param cache
	 * @return 计算结果
	 */
	public boolean evalFldEnableWhen(BillMetaField metaFld, HashMap<String, Boolean> cache) throws Throwable {
		String enableWhen = null;

		// Head fields read EnabledWhen from UICommon, fields with no UI location are never
		// enabled, and other locations read it from the grid cell control.
		EBillFieldLocation uiLocation = metaFld.getUILocation();
		if (uiLocation == EBillFieldLocation.ebflHead) {
			enableWhen = metaFld.getUICommon().EnabledWhen;
		} else {
			if (uiLocation == EBillFieldLocation.ebflNone) {
				return false;
			} else {
				IBillMetaUIElement oGridCell = metaFld.ControlObj;
				enableWhen = oGridCell.getEnabledWhen();
			}
		}

		if (!StringUtil.isBlankOrNull(enableWhen)) {
			boolean bEnable;
			// Expand fields switch the viewer's current field for the evaluation and bypass the
			// cache; others share cached results by formula text.
			if (metaFld.Expand) {
				// 计算期间临时切换当前字段
				BillMetaField oldCurFld = billViewer.SetCurFld(metaFld);
				bEnable = evaluateBoolean(metaFld, EControlProperty.epEnabledWhen, enableWhen, "计算 " + metaFld.Caption + "字段的可编辑属性");
				billViewer.RestoreCurFld(oldCurFld);

				return (bEnable);
			} else {
				return evaluateBoolean(metaFld, EControlProperty.epEnabledWhen, enableWhen, "计算字段的编辑属性", cache);
			}

		}
		return true;
	}

	/**
	 * 计算字段可见性VisibleWhen公式
	 * <li>VisibleWhen为空时，直接是true</li>
	 */
	public boolean evalFldVisibleWhen(BillMetaField metaFld, HashMap<String, Boolean> cache) throws Throwable {

		String visibleWhen = null;

		// Same location rules as evalFldEnableWhen, but the formula is evaluated without the field
		// or property attached.
		EBillFieldLocation uiLocation = metaFld.getUILocation();
		if (uiLocation == EBillFieldLocation.ebflHead) {
			visibleWhen = metaFld.getUICommon().VisibleWhen;
		} else {
			if (uiLocation == EBillFieldLocation.ebflNone) {
				return false;
			} else {
				IBillMetaUIElement oGridCell = metaFld.ControlObj;
				visibleWhen = oGridCell.getVisibleWhen();
			}
		}

		if (!StringUtil.isBlankOrNull(visibleWhen)) {
			boolean bEnable;
			if (metaFld.Expand) {
				// 计算期间临时切换当前字段
				BillMetaField oldCurFld = this.billViewer.SetCurFld(metaFld);

				bEnable = evaluateBoolean(visibleWhen, "计算 " + metaFld.Caption + "字段的可见属性");
				billViewer.RestoreCurFld(oldCurFld);

				return (bEnable);
			} else {
				return evaluateBoolean(visibleWhen, "计算字段的可见属性", cache);
			}

		}

		return true;

	}

	@Override
	public Object getDebugContext() {
		// The viewer is exposed as the debugger's context object.
		return this.billViewer;
	}
	
	public BillMetaLinkedTable getMetaTable() {
		// Null without a viewer, which is also what custom-method checks receive in that case.
		if ( this.billViewer == null) {
			return null;
		}
		return this.billViewer.getMetaTable();
	}
}
