/*
 * Evaluates bill formulas on the middle tier, resolving each function call through a fixed chain
 * of sources, and runs the pre- and post-triggers of a bill operation. A static initializer builds
 * one shared CommonExpContext and a case-insensitive map from function names to handlers, filled
 * from metadata progIDs and built-in handler classes; every instance shares both. Each instance
 * wraps one MBillContext and an ExpFunction for its bill table. evaluate checks the license before
 * delegating to the parent evaluator, which calls back into functionEval. evalCheckRule turns a
 * failing check formula into a user message, and runTriggers and applyTrigger write trigger
 * results into bill fields.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.dev.common.InvokeCustomMethod;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.exp.IExpContext;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.exp.debug.ExpEvaluaterDebug;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IWorkflowMidFunction;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.dev.IMidDevFunction;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.om.CommonExpContext;
import com.vellelia.myerp.om.ExpFunction;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.LicenseChecker49;

public class MBillFormula extends ExpEvaluaterDebug implements IExpEvaluate,Serializable{
	/**
	 * Shared by all instances. functionEval falls back to it last, and while it is null, unknown
	 * functions evaluate to true.
	 */
	private static CommonExpContext commonExpContext = null;
	/**
	 * Holds IMidFunction, IMidDevFunction or IWorkflowMidFunction handlers, keyed
	 * case-insensitively by function name. Stays null until loadFunctions runs.
	 */
	private static HashMapKeyIgnoreCase midFunctions=null;
	private MBillContext billContext = null;

	static{
		// Failures are only logged, so the class still loads; if metadata cannot be read, both
		// shared fields stay null, which functionEval tolerates.
		try {
			initContext(MBillMetaData.getBillMetaData());
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}
	
	/**
	 * Creates each shared piece only when absent, so repeated calls keep the first metadata;
	 * resetContext rebuilds both unconditionally.
	 */
	public static final void initContext(BillMetaData metaData){
		if(commonExpContext == null){
			commonExpContext = new CommonExpContext(metaData);
		}
		if(midFunctions == null){
			loadFunctions(metaData);
		}
	}

	@Override
	public void clear() {
		super.clear();
		// Methods that read billContext without a null check, such as evalCheckRule and
		// getDebugContext, need an instance that has not been cleared.
		this.billContext=null;
	}
	
	@Override
	public IExpContext newContext(HashMapKeyIgnoreCase<Object> expFunctionParas)
		{
			// The child shares this bill context but gets its own ExpFunction and carries the
			// given parameter map in expFunctionParas.
			MBillFormula ctx = new MBillFormula(this.billContext);
			ctx.expFunctionParas = expFunctionParas;
			return ctx;
		}
	
	public MBillFormula(MBillContext billContext){
		this.billContext = billContext;
		
		// The bill document's table takes precedence over a bare metadata table; with neither,
		// ExpFunction gets null. billContext itself must not be null.
		BillMetaLinkedTable billMetaTable = null;
		if(billContext.getBillDoc()!=null){
			billMetaTable = billContext.getBillDoc().getMetaTable();
		}else if(billContext.getBillMetaTable()!=null){
			billMetaTable = billContext.getBillMetaTable();
		}
		this.expFunction = new ExpFunction(billMetaTable);

	}
	
	/**
	 * Replaces the map, then registers the handlers named by metadata progIDs. If that loop
	 * throws, for example when getFormulaNames returned null, a MidInvokeFunction is registered
	 * instead. The built-in handlers are added afterwards in either case, so they overwrite
	 * earlier entries with the same name.
	 */
	private static synchronized void loadFunctions(BillMetaData metaData) {
		try{
			midFunctions = new HashMapKeyIgnoreCase();
			
			Object func = null;
			
			for(String progID:getFormulaNames(metaData)){
				func = loadFunction(progID);
				if(func!=null){
					registerFunction(func);
				}
			}
		}catch(Throwable e){
			DebugUtil.error(e);
			
			registerFunction(new MidInvokeFunction());
		}
		
		try{
			registerFunction(new MidFunction());
			registerFunction(new MBillMiscFunction());
			registerFunction(new MidRfcFormula());
			registerFunction(new MidWorkflowFunction());
			registerFunction(new WebFormula());
		}catch(Throwable e){
			DebugUtil.error(e);
		}
	}

	/**
	 * Checks the interfaces in this order, so an object implementing several is registered only
	 * under the names of the first match. Other types, and handlers whose getNames returns null,
	 * are ignored, and a later name replaces an earlier one. Needs the map already created by
	 * loadFunctions.
	 */
	public static void registerFunction(Object func){
		if(func instanceof IMidFunction){
			if(((IMidFunction)func).getNames()!=null){
				for(String funName : ((IMidFunction)func).getNames()){
					midFunctions.put(funName, func);
				}
			}
		}else if(func instanceof IMidDevFunction){
			if(((IMidDevFunction)func).getNames()!=null){
				for(String funName : ((IMidDevFunction)func).getNames()){
					midFunctions.put(funName, func);
				}
			}
		}else if(func instanceof IWorkflowMidFunction){
			IWorkflowMidFunction workflowFunction = (IWorkflowMidFunction) func;
			String[] names = workflowFunction.getNames();
			if(names != null){
				for(String funName : names){
					midFunctions.put(funName, func);
				}
			}
		}
	}
	
	/**
	 * Splits the progID list configured for MBillContext on ";". Returning null on failure makes
	 * the loop in loadFunctions throw, which triggers its fallback.
	 */
	private static String[] getFormulaNames(BillMetaData metaData){
		try {
			return StringUtil.splitHasNVL(metaData.MetaFormulaProgID.GetFormulaProgID("MBillContext"), ";");
		} catch (Throwable e) {
			DebugUtil.error(e);
			return null;
		}
	}
	
	/**
	 * Resolves the progID to a class name through SPM; a blank result yields null. The first
	 * attempt loads the name with the dynamic-method class loader and accepts an IMidFunction or
	 * IMidDevFunction. Only if that attempt throws is the unprefixed name tried with the default
	 * RttiUtil lookup. Any other outcome yields null.
	 */
	private static Object loadFunction(String funClass) {
		Object func = null;
		
		String fcn = SPM.getInvokeProperties(funClass, false);
		if(StringUtil.isBlankOrNull(fcn)){
			return null;
		}
		
		try {
			String funcName="com.vellelia.myerp.mid."+fcn;
			Map<Character, Integer> map = StringUtil.getCharMaps(fcn);
			
			// A name with two or more dots is taken as fully qualified. For example, "a.b.Foo"
			// stays as written, while "BillMidLib.Foo" becomes
			// "com.vellelia.myerp.mid.BillMidLib.Foo".
			if(map.get('.')!=null && (map.get('.')>1)){
				funcName = fcn;
			}
			
			DebugUtil.debug("register MidFunction:"+funcName);

			func = RttiUtil.instance(funcName,MidInvokeDynamicMethod.getClassLoader());
			if(func instanceof IMidFunction){
				return func;
			}
		} catch (Throwable e1) {
			// Reached only when the first instantiation threw; an object of the wrong type from
			// the first attempt never gets here.
			try {
				DebugUtil.debug("register MidFunction 2:"+fcn);
				
				Object func2 = RttiUtil.instance(fcn);
	
				if(func2 instanceof IMidFunction){
					return func2;
				}
	
				if(func2 instanceof IMidDevFunction){
					return func2;
				}
			} catch (Throwable e) {
				if(DataConstant.IGNOREERRSTACK){
					DebugUtil.error(e.getMessage());
				}else{
					e.printStackTrace();
				}
				return null;
			}
			return null;
		}

		// Accepts the same two interfaces as the fallback path.
		if(func instanceof IMidDevFunction){
			return func;
		}
		return null;
	}
	
	@Override
	public final Object evaluate(String sExp, String resultKey) throws Throwable{
		return evaluate(null, null, sExp,resultKey);
	}
	
	@Override
	public Object evaluate(KeyPairObject sourceObj, EProperty charpro,String sExp, String resultKey)throws Throwable {
		DebugUtil.debug(">InnerExp:" + sExp);
	
		// Every evaluation passes the license check before anything runs.
		LicenseChecker49.checkLicense(this.billContext);
		
		// Formulas that load objects or reports also check the module's user count for the current
		// bill. The test is a case-insensitive substring match, so any text containing these words
		// triggers it. Without a bill document the extra check is skipped.
		if(sExp != null && (sExp.toLowerCase().contains("LoadObject".toLowerCase())
		 || sExp.toLowerCase().contains("LoadRptData".toLowerCase()) 
		 || sExp.toLowerCase().contains("LoadReport".toLowerCase())
		) ){
			BillDocument doc = this.billContext.getBillDoc();
			if(doc != null)
				YigoLicenseUtil.checkModuleUserCountInLic(this.billContext, doc.getMetaTable().Key);					
		}
		

		Object result= super.evaluate(sourceObj, charpro, sExp, resultKey);
		// Results whose string form exceeds 512 characters are not logged; only a notice is.
		if(result!=null && result.toString().length()>512)
			DebugUtil.debug(">InnerExp.result 返回结果长度过大不记录日志");
		else
			DebugUtil.debug(">InnerExp.result:" + result);
		return result;
	}

	/**
	 * Returns "" when the rule passes. Otherwise it returns the first non-blank of: the document
	 * Log, the metadata error text, a non-empty String result, a message derived from the
	 * formula's shape, or a generic failure text. Requires a bill document. Any exception is
	 * rethrown as a RuntimeException naming resultKey and the formula.
	 */
	public String evalCheckRule(KeyPairObject sourceObj, EProperty charpro,String sExp, String resultKey){
		BillMetaLinkedTable metaTable = billContext.getBillDoc().getMetaTable();
		try {
			Object result = evaluate(sourceObj,charpro,sExp,resultKey);
			if (TypeConvert.getBoolean(result)) {
				return "";
			}

			String logMsg = billContext.getBillDoc().Log;
			if (!StringUtil.isBlankOrNull(logMsg)) {		//如果Log有值的话，直接返回Log
				return logMsg;
			}
			
			String metaMsg = billContext.getErrDes(metaTable.getParentMetaData(), sExp, logMsg);
			if (!StringUtil.isBlankOrNull(metaMsg)) {	//如果错误提示处理元启用的话，直接返回元数据里的提示文本
				return metaMsg;
			}
			
			if(result!=null && result.toString().length()>0 && result instanceof String){
				return result.toString();
			}
			
			String dynamicMsg = null;
			// Matches one field compared with zero or empty text, optionally inside Len(). For
			// SaleCount>0 the words are [SaleCount], so index 0 is used. For Len(Name)<>"" they
			// are [Len, Name], so index 1 selects Name.
			String regExp = "^[\\s]*([a-zA-Z]+|Len[\\s]*\\([\\s]*[a-zA-Z]+[\\s]*\\))[\\s]*(>[\\s]*0|<>\"\")[\\s]*$";
			if (Pattern.matches(regExp, sExp)) {	//“SaleCount>0”和“SaleCount<>""”的验证公式仅限制该字段的为空，如果其他的校验公式，提示为“校验公式？？？不通过”
				Pattern fieldPattern = Pattern.compile("[a-zA-Z]+");
				Matcher fieldMatcher = fieldPattern.matcher(sExp);
				ArrayList<String> stringArray = collectMatches(fieldMatcher);
				int groupCount = stringArray.size();
				if (groupCount > 0) {
					int index = 0;
					if (groupCount > 1) {
						index = 1;
					}
					String fieldKey = stringArray.get(index);
					BillMetaField field = metaTable.MetaFields.Item(fieldKey);
					if(field != null){
						int fieldType = field.FieldType.get();
						// Field types 1, 2, 10 and 21 get a cannot-be-empty message, and types 6,
						// 7, 11 and 12 a must-be-greater-than-0 message. Any other type falls
						// through to the generic text.
						switch (fieldType) {
						case 1:
						case 2:
						case 10:
						case 21:
							dynamicMsg = this.billContext.T(field.Caption) + this.billContext.T("不能为空");
							break;
						case 6:
						case 7:
						case 11:
						case 12:
							dynamicMsg = this.billContext.T(field.Caption) + this.billContext.T("应大于0");
							break;
						default:
							break;
						}
					}
				}
			}
			//当验证公式为：IsNumeric(Value(字段)) 模板时，提示“字段名称必须为数字！”
			if (StringUtil.isBlankOrNull(dynamicMsg)) {
				// Index 2 always names the field here: IsNumeric(Value(Price)) yields IsNumeric,
				// Value, Price.
				String regExp2 = "^[\\s]*IsNumeric[\\s]*\\([\\s]*Value[\\s]*\\([\\s]*[a-zA-Z]+[\\s]*\\)[\\s]*\\)$";
				if (Pattern.matches(regExp2, sExp)) {
					Pattern fieldPattern = Pattern.compile("[a-zA-Z]+");
					Matcher fieldMatcher = fieldPattern.matcher(sExp);
					ArrayList<String> stringArray = collectMatches(fieldMatcher);
					String fieldKey = stringArray.get(2);
					BillMetaField field = metaTable.MetaFields.Item(fieldKey);
					if (field != null) {
						dynamicMsg = this.billContext.T(field.Caption) + this.billContext.T("必须为数字！");
					}
				}
			}
						
			if (StringUtil.isBlankOrNull(dynamicMsg)) {
				// The generic message embeds the whole formula through %s after translation.
				dynamicMsg = String.format(this.billContext.T("\"公式 %s检查不通过\""), sExp);
			}
			return dynamicMsg;
		} catch (Throwable e) {
			throw new RuntimeException(resultKey + "表达式" + sExp + "解析错误", e);
		}
	}
	
	/**
	 * Collects every non-overlapping match in order.
	 */
	private static ArrayList<String> collectMatches(Matcher matcher) {
		ArrayList<String> arrayList = new ArrayList<String>();
		while (matcher.find()) {
			arrayList.add(matcher.group());
		}
		return arrayList;
	}
	
	/**
	 * Tries, in order: parameter functions, custom methods of the bill table, ExpFunction
	 * built-ins, registered mid-tier handlers, the bill context's own function, and then the
	 * shared CommonExpContext. The first source that claims the name wins, so a registered handler
	 * cannot override an ExpFunction built-in with the same name. Checked exceptions pass through
	 * sneakyThrow unchanged.
	 */
	@Override
	public Object functionEval(String funcName, Object[] args){
		try {
			if(isParaFunction(funcName)){
				// Only the first argument is read, as the parameter name.
				return getPara(VariantConvertor.toString(args[0]));
			}
			
			BillMetaLinkedTable tab = null;
			
			if(this.billContext != null && this.billContext.getBillDoc()!= null){
				tab = this.billContext.getBillDoc().getMetaTable();
			}

			if(InvokeCustomMethod.isCustomMethod(tab, funcName, args,true)){
				return MidInvokeDynamicMethod.invokeMethod(this.billContext, funcName, args);
			}

			if (this.expFunction.hasFunction(funcName)) {
				Object result = this.expFunction.functionEval(this, funcName, args, null);
				return result;
			}else if(midFunctions!= null && midFunctions.containsKey(funcName.toLowerCase())){
				Object func = midFunctions.get(funcName.toLowerCase()); 
				if(func instanceof IMidFunction){
					// Handlers receive the lowercased name, so a handler serving several names
					// sees them in one case.
					return ((IMidFunction)func).eval(this.billContext, funcName.toLowerCase(), args);
				}else if(func instanceof IMidDevFunction){
					return ((IMidDevFunction)func).eval(this.billContext, funcName.toLowerCase(), args);
				}else if(func instanceof IWorkflowMidFunction){
					IWorkflowMidFunction fun = (IWorkflowMidFunction)func;
					// Requires the extended context to be an IWorkflowContext; otherwise the cast
					// throws ClassCastException.
					return fun.eval((IWorkflowContext)this.billContext.getExtendContext(), funcName.toLowerCase(), args);
				}else{
					throw new RuntimeException("functionEval error :"+funcName);
				}
			}else if(this.billContext!=null && this.billContext.getMidFunction() != null){
				return this.billContext.getMidFunction().eval(this.billContext, funcName, args);
			}else{
				// Unresolved calls return true while no shared context exists, for example after a
				// failed static initialization.
				if(commonExpContext == null){
					return true;
				}else{
					BillDocument doc = null; 
					if(this.billContext != null)
						doc = this.billContext.getBillDoc();	
					return commonExpContext.functionEval(doc, funcName, args);
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Pre-triggers use the sampled license check and post-triggers the full one. Both evaluate
	 * through the context's mid evaluator against its bill document.
	 */
	public static void processPreTriggers(MBillContext context, BillMetaOpt opt)throws Throwable {
		LicenseChecker49.checkLicenseSampled(context);
		runTriggers(context.getMidExp(),context.getBillDoc(), opt,opt.getPreTriggers(),EMetaOptProperty.emopPreTriggers);
	}

	
	public static void processPostTriggers(MBillContext context, BillMetaOpt opt)throws Throwable {
		LicenseChecker49.checkLicense(context);
		runTriggers(context.getMidExp(),context.getBillDoc(),opt,opt.getPostTriggers(),EMetaOptProperty.emopPostTriggers);
	}

	/**
	 * Triggers run in array order. A trigger whose target key names no field of the table is
	 * skipped. A trigger with no target is evaluated only for its side effects, using a
	 * caption-based result key.
	 */
	private static void runTriggers(ExpEvaluaterDebug expEval, BillDocument billDocument,
			BillMetaOpt opt,TBillFieldTrigger[] triggers,EMetaOptProperty property){
		try {
			String optName = opt.Key;
			
			if(triggers == null || triggers.length == 0)
				return ;
			
			BillMetaLinkedTable metaTable = billDocument.getMetaTable();

			for(Integer index =0;index < triggers.length; index++){
				String tgtFldKey = triggers[index].TgtFldKey;
				if(!StringUtil.isBlankOrNull(tgtFldKey)){
					if(!metaTable.MetaFields.exists(tgtFldKey)){//检查字段是否存在,不存在就跳过
						continue;
					}
				}
				if(StringUtil.isBlankOrNull(tgtFldKey)){
					expEval.evaluate(opt, property, triggers[index].Trigger, "计算 "+metaTable.Caption+" " + optName + "Trigger");
				}else{
					assert( billDocument != null);
					applyTrigger(expEval,billDocument, metaTable.MetaFields.Item(tgtFldKey),opt, triggers[index].Trigger,property);
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * For a detail-row field, evaluates the formula once per row of the field's row set, starting
	 * at the first row, and writes each result while that row is current; an empty row set does
	 * nothing. For other fields, it evaluates once and writes the result, unless the DB location
	 * is 0, in which case nothing is evaluated.
	 */
	private static void applyTrigger(ExpEvaluaterDebug expEval,BillDocument billDocument, BillMetaField field,
			 BillMetaOpt opt, String sExp,EMetaOptProperty property) {
		try {
			if(field.getUILocation()== EBillFieldLocation.ebflUIDataRow)
			{
				BKRowSet rst = billDocument.getRst(field.getDBLocation());
				if(rst.bkSize() == 0)
				{
					return;
				}else if(rst.bkSize() >0){
					rst.bkFirst();
				}
				
				if(field.getUILocation() != EBillFieldLocation.ebflUIDataRow){
					billDocument.SetFieldValueByObject(field, expEval.evaluate(opt, property, sExp, ""));
					return;
				}
				
				while(!rst.bkIsAfterLast())
				{
					billDocument.SetFieldValueByObject(field, expEval.evaluate(opt, property, sExp,""));
					
					rst.bkNext();
				}
			}else{
				if(field.getDBLocation() == 0){
					return;
				}
				Object oValue = expEval.evaluate(opt, property, sExp, "");
				try {
					billDocument.SetFieldValueByObject(field, oValue);
				} catch (Throwable ex) {
					// The wrapped message keeps only the cause's text, not the original exception.
					throw new RuntimeException("执行processTriggers["+sExp+"]后，进行字段["+field.Key+"("+field.Caption+")]"+
							"赋值["+oValue+"]时发生异常。"+ex.getCause());
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}
	
	@Override
	public Object getDebugContext(){
		return this.billContext.getBillDoc();
	}
	/**
	 * Always rebuilds both shared pieces, so from then on every instance sees the new metadata and
	 * handlers.
	 */
	public static final void resetContext(BillMetaData metaData){
		commonExpContext = new CommonExpContext(metaData);
		loadFunctions(metaData);
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
