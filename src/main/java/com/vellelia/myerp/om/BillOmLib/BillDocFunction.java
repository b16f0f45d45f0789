/*
 * Implements the named functions that bill-document formulas call, each run against a BillDocument
 * and an argument array. eval handles many names inline through a case-insensitive if-chain. Any
 * other name is looked up, lowercased, in a static map of small ICommonFunctionImpl objects that
 * the constructor fills. parseDepend lets formula parsing mark which argument nodes name fields
 * that a formula depends on. Implementations that also implement ICommonFunctionImpl2 get the
 * IDependence collector at evaluation time, so they can record the fields they read. Helpers read
 * or change the document's parameter dictionary, its rowsets, its status and the global bill
 * metadata.
 */
package com.vellelia.myerp.om.BillOmLib;

import com.vellelia.myerp.Version;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.email.EmailSender;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.ASTFunOp;
import com.vellelia.myerp.exp.dependence.IDependence;
import com.vellelia.myerp.exp.dependence.IFunctionParseDepend;
import com.vellelia.myerp.exp.dependence.IParseExpDepend;
import com.vellelia.myerp.om.BillOmEx.ModCommonFormula;
import com.vellelia.myerp.om.ICommonFunction;
import com.vellelia.myerp.om.ICommonFunction2;
import com.vellelia.myerp.om.ICommonFunctionImpl;
import com.vellelia.myerp.om.ICommonFunctionImpl2;
import com.vellelia.myerp.om.ModCommon;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both function interfaces. Creating an instance refills the shared static function map, so
 * an instance must be constructed before the map-based names can be found.
 */
public class BillDocFunction implements ICommonFunction, ICommonFunction2 {
/**
 * Every function name reported by getNames, lowercased and joined by '|'. A function added to the
 * if-chain or to mapFuncImpl is reported only if it is also added here.
 */
private static final String FUNCTIONNAMES = "|ExistField|getOriginalValue|checkregex|GetAssistCode|sumvalue|CDate|Clng|AddVariable|SetVariable|DateSQLStr" +
"||EdgeEnable|GetFilter|GetRowCount|ParaDicValue|SetResultCode|SetDocFldValue|TableType|DocAddDtl||GetStatus|IsEmpty|ResultCode" +
"|MaxValue|GetBillNewStatus|Value|MapData|ExistsVariable|RemoveVariable|GetVariable|ParaValue|SetTableFilter|SetSQLUpdateStatus" +
"|SumValueByFilter|IsNumeric|RemoveDocHeadValue|UpdateStatus|Join|ExtraValue|addparavalue|ExtraValueSet|Min|Max|GetDBType|Val" +
"|Fix|SendMail|CheckItemHasFilter|IsNewBill|GetAllBill|Distinct|DistinctRow|CheckRowEqual|newvirtualdata|ReMigrate|GetAllBillByType" +
"||FileSave|FileLoad|ComFileCopy|ComFileKill|GetMapVersion|setValue|GetMetaTableByType|GetFieldsByMetaKey" +
"|GetFieldTypeValue|GetFieldTypeCaptionByValue|GetTableTabs|Datediff|DependField".toLowerCase();
/**
 * Keys of system tables that GetMetaTableByType leaves out of its result. The list is
 * colon-separated and lowercased at the point of use.
 */
private static final String SYSTABLEKEY = "BillModule:BillModuleView:BillModuleWithoutView:BillModuleWithoutViewView:DicModule:ReportModule"
		+ ":MultiBillModule:HookModule:Cond_BillModuleWithoutView:Cond_BillModuleView:Cond_BillModuleWithoutViewView:Cond_ReportModule"
		+ ":Cond_HookModule:Cond_MultiBillModule:Cond_DicModule";

/**
 * These four static wrappers pass straight to VariableFacade, scoped by the given Env. eval's
 * AddVariable, SetVariable, GetVariable, ExistsVariable and RemoveVariable branches go through
 * them.
 */
public static void addVariable(Env env, String sKey, Object o) {
	VariableFacade.addVariable(env, sKey, o);
}

public static Object getVariable(Env env, String sKey) {
	return VariableFacade.getVariable(env, sKey);
}

public static Object removeVariable(Env env, String sKey) {
	return VariableFacade.removeVariable(env, sKey);
}

public static boolean existsVariable(Env env, String sKey) {
	return VariableFacade.existsVariable(env, sKey);
}

/**
 * Static map shared by all instances, keyed by lowercased function name. eval and parseDepend
 * reach it only after the if-chain finds no match. Because it is static, every constructor call
 * overwrites its entries with fresh objects.
 */
private static TreeMap<String,ICommonFunctionImpl> mapFuncImpl = new TreeMap<String,ICommonFunctionImpl>();
public BillDocFunction() {
	init();
}
/**
 * Keys are lowercased on insertion because eval lowercases the name before lookup. A key with
 * uppercase letters would never be found.
 */
private void init() {
	ICommonFunctionImpl impl = null;
	//AddParaValue函数的共享实例
	AddParaValueImpl addParaValue = new AddParaValueImpl();
	// This single AddParaValueImpl instance is also wrapped by ExtraValueSetImpl. AddParaValue,
	// ExtraValueSet and SetDocVariable therefore all write the document's paraDictionary in the
	// same way.
	mapFuncImpl.put("AddParaValue".toLowerCase(), addParaValue);
	impl = new ExtraValueSetImpl(addParaValue);
	mapFuncImpl.put("ExtraValueSet".toLowerCase(), impl);
	mapFuncImpl.put("SetDocVariable".toLowerCase(), impl);
	//ExtraValue
	impl = new ExtraValueImpl();
	// ExtraValue and GetDocVariable share one reader, so both return "" for a missing key.
	mapFuncImpl.put("ExtraValue".toLowerCase(), impl);
	mapFuncImpl.put("GetDocVariable".toLowerCase(), impl);
	
	mapFuncImpl.put("SendMail".toLowerCase(), new SendMailImpl());
	mapFuncImpl.put("SumValue".toLowerCase(), new SumValueImpl());
	mapFuncImpl.put("GetAssistCode".toLowerCase(), new GetAssistCodeImpl());
	mapFuncImpl.put("Distinct".toLowerCase(), new DistinctImpl());
	mapFuncImpl.put("DistinctRow".toLowerCase(), new DistinctRowImpl());
	mapFuncImpl.put("CheckRowEqual".toLowerCase(), new CheckRowEqualImpl());
	mapFuncImpl.put("NewVirtualData".toLowerCase(), new NewVirtualDataImpl());
	mapFuncImpl.put("GetMapVersion".toLowerCase(), new GetMapVersionImpl());
	mapFuncImpl.put("ExistField".toLowerCase(), new ExistFieldImpl());
	mapFuncImpl.put("FileSave".toLowerCase(), new FileSaveImpl());
	mapFuncImpl.put("FileLoad".toLowerCase(), new FileLoadImpl());
	mapFuncImpl.put("ComFileCopy".toLowerCase(), new ComFileCopyImpl());
	mapFuncImpl.put("ComFileKill".toLowerCase(), new ComFileKillImpl());
	mapFuncImpl.put("GetOriginalValue".toLowerCase(), new GetOriginalValueImpl());
	mapFuncImpl.put("Datediff".toLowerCase(), new DateDiffImpl());
	// These keys are written already lowercase.
	mapFuncImpl.put("checkregex", new CheckRegexImpl());
	mapFuncImpl.put("isnewbillstatus", new IsNewBillStatusImpl());
	mapFuncImpl.put("setbillstatus", new SetBillStatusImpl());
	
	mapFuncImpl.put("dependfield", new DependFieldImpl());
}
/**
 * Returns doc.isNewBillStatus() and ignores all arguments. SetBillStatusImpl below writes the
 * status, taking the first argument as an int.
 */
private class IsNewBillStatusImpl implements ICommonFunctionImpl{

	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		return doc.isNewBillStatus();
	}
}
private class SetBillStatusImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		doc.setBillStatus(VarUtil.toInt(paras[0]));
		return true;
}
}
private class ExistFieldImpl implements ICommonFunctionImpl{

	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		String sFieldKey = VarUtil.toString(paras[0]);
		//当前帐薄
		BillMetaLinkedTable oTable = doc.getMetaTable();
		// With a second argument, the field is looked up in that bill's metadata instead of the
		// current document's table.
		if(paras.length>1){
			String sBillKey = VarUtil.toString(paras[1]);
			oTable = BillMetaUtil.getMetaTable(sBillKey);
		}
		return oTable.MetaFields.exists(sFieldKey);
	}
	
}
/**
 * 获取字段的原始值
 */
private class GetOriginalValueImpl implements ICommonFunctionImpl{

	@Override
	public Object eval(BillDocument doc, String f, Object[] paras)
			throws Throwable {
		String sFldKey = (String)paras[0];
	    // Passing true asks the document for the field's original value. pGetValue uses the same
	    // flag.
	    Object v = doc.GetFieldValueByKey(sFldKey, true);
		return v;
	}
	
}
/**
 * Returns a whole-unit difference end minus start, so the result is negative when the end date is
 * earlier. yyyy and m subtract calendar year and month numbers, so one day that crosses a year
 * boundary gives 1 for yyyy. d, h, n and s divide elapsed milliseconds and truncate, so 36 hours
 * gives 1 for d and 36 for h.
 */
public  class DateDiffImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras)
			throws Throwable {
		String sFlag = VarUtil.toString(paras[0]);
		Date sd =VarUtil.toDate(paras[1]);
		Date ed =VarUtil.toDate(paras[2]);
		// A blank unit or an argument that cannot be converted to a date is rejected before any
		// arithmetic.
		if(StringUtil.isBlankOrNull(sFlag) ||sd==null||ed==null )
           throw new BKError(12345, "", "DateDiff公式传入参数有误,请检查配置!");
		if(sFlag.equalsIgnoreCase("yyyy")){
			int i = ed.getYear()-sd.getYear();  
		   return i;
		}else if(sFlag.equalsIgnoreCase("m")){
			// Year*12+month turns each date into a month count, so the result is whole calendar
			// months. Any two dates in adjacent months give 1, whatever their day.
			int i = (ed.getYear()*12+ed.getMonth()) - (sd.getYear()*12+sd.getMonth());  
			return i;
		}else if(sFlag.equalsIgnoreCase("d")){
			long l = (ed.getTime()-sd.getTime())/(24*60*60*1000);
			return l;
		}else if(sFlag.equalsIgnoreCase("h")){
			long l = (ed.getTime()-sd.getTime())/(60*60*1000);
			return l;
		}else if(sFlag.equalsIgnoreCase("n")){
			long l = (ed.getTime()-sd.getTime())/(60*1000);
			return l;
		}else if(sFlag.equalsIgnoreCase("s")){
			long l = (ed.getTime()-sd.getTime())/1000;
			return l;
		}
		// An unknown unit returns Boolean false instead of a number.
		return false;
	}
}
/**
 * Returns File.delete's result, which is false when the file does not exist or cannot be removed.
 */
private class ComFileKillImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		return new File(""+paras[0]).delete();
	}
}
/**
 * Copies a file from the first argument's path to the second's.
 */
private class ComFileCopyImpl implements ICommonFunctionImpl{
	private IAttachmentMgr attachmentMgr;
	public ComFileCopyImpl() {
		// Asks the factory once for an attachment manager. When one exists, every copy goes
		// through it with the document's Env; otherwise the local file-system path below is used.
		attachmentMgr = Factories.createAttachmentMgr(null);
	}
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		if(attachmentMgr!=null){
			attachmentMgr.copyFile(doc.getEnv(),VarUtil.toString(paras[0]),VarUtil.toString(paras[1]));
		}
		else{
			String src = VarUtil.toString(paras[0]);
			String dest = VarUtil.toString(paras[1]);
			// A destination starting with \DSN or /DSN is made relative to the server
			// configuration path, unless DataConstant.STARTWITHAPP is set.
			if(!DataConstant.STARTWITHAPP && (dest.startsWith("\\DSN")||dest.startsWith("/DSN"))) {
				dest = SharedBundle.getServerConfigPath() + dest;
			}
			
			src = FilePathIngoreCase.getPath(src);
			dest = FilePathIngoreCase.getPath(dest);
			// Source and destination that resolve to the same file count as success without
			// copying.
			if(new File(src).equals(new File(dest))) {
				return true;
			} 
			FileUtil.CopyFile(src,dest);
		}
		
		return true;
	}
}
/**
 * Uses find(), so a match anywhere in the value is enough: value "ab12" with regex "\d+" returns
 * true. A null argument turns into the text "null" through string concatenation.
 */
private class CheckRegexImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		String sValue = ""+paras[0];
		String sRegex = ""+paras[1];
		Pattern p = Pattern.compile(sRegex);
		Matcher m = p.matcher(sValue);
		return m.find();
	}
}
private class GetMapVersionImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		String sVersion = Version.getMajorVersion();
		// Any argument at all, whatever its value, switches the result from the major version to
		// the full version.
		if(paras.length>0){
			sVersion = Version.getVersion();
		}
		return sVersion;
	}
}
private class FileSaveImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		File file = new File(""+paras[0]);
		// Argument 0 is the path, argument 1 the text to write and optional argument 2 the
		// charset. Without argument 2 a null charset is passed. The path goes to File directly,
		// unlike FileLoad.
		String charset = paras.length>2 ? ""+paras[2]:null;
		FileUtil.String2File(""+paras[1], file, charset);
		return true;
	}
}
private class FileLoadImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		File file = new File(FilePathIngoreCase.getPath(""+paras[0]));
		// A missing path or a directory yields "" rather than an error. The optional second
		// argument is the encoding.
		if(file.exists() && file.isFile()){
			String encode = null;
			if(paras.length>1){
				encode = VarUtil.toString(paras[1]);
			}
			String t = FileUtil.File2String(file,encode);
			return t;
		}
		return "";
	}
}
/**
 * Arguments are recipient, sender, subject and body, optionally followed by server, user and
 * password.
 */
private class SendMailImpl implements ICommonFunctionImpl{

	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		//发件人的SMTP服务器地址
		String sSender = "mail.example";
		String sUser = "erp";
		String sPass = "<password>";
		//sSender, myuser, mypass
		if(paras.length>4 && paras.length<7 )
			throw new BKError(12345,"","SendMail参数设置不正确,必须是4个或者7个参数.");
		if(paras.length>4){
			sSender = VarUtil.toString(paras[4]);
			sUser = VarUtil.toString(paras[5]);
			sPass = VarUtil.toString(paras[6]);
		}
		EmailSender sendE  = new EmailSender(sSender);
		sendE.setNamePass(sUser, sPass);
		sendE.setNeedAuth(true);
		String sSendTo = VarUtil.toString(paras[0]);
		String sSendFrom = VarUtil.toString(paras[1]);
		String sSubject = VarUtil.toString(paras[2]);
		String sValue = VarUtil.toString(paras[3]);
		// An empty sender falls back to the built-in address, which is also used as the reply-to
		// address.
		if(sSendFrom.length() == 0)
			sSendFrom = "erp@mail.example";
        //发件人地址 
        sendE.setFrom(sSendFrom);
       // 回信地址
        sendE.setReplyTo(sSendFrom);
        //收件人地址 
        sendE.setTo(sSendTo);
        //邮件SUBJECT
        sendE.setSubject(sSubject);
       //邮件内容 
        sendE.setBody(sValue);                
		return sendE.sendout();	
	}
}
/**
 * Sums a field over the document's rows with no filter. It implements the dependency interfaces so
 * formulas that use SumValue recompute when that field changes.
 */
private class SumValueImpl implements ICommonFunctionImpl,ICommonFunctionImpl2,IFunctionParseDepend{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		// The plain entry point delegates with a null collector, which skips dependency
		// registration.
		return eval(doc, paras, null);
	}

	@Override
	public Object eval(BillDocument doc, Object[] paras, IDependence dependItems) throws Throwable {
		String fldKey = VarUtil.toString(paras[0]);
		// The dependency is recorded before summing. ItemNotNull is used to look up the field
		// metadata by key.
		if(dependItems!=null){
			dependItems.addDependItem(doc.getMetaTable().MetaFields.ItemNotNull(fldKey));
		}
		return doc.getSumValue(fldKey, null);
	}

	/**
	 * Marks argument 0, the field key, as a dependency during parsing.
	 */
	@Override
	public void parseDepend(String functionName, ASTFunOp node,
			IParseExpDepend globalExpProcess) throws Throwable {
		globalExpProcess.setChildIsDepend(node, 0);
	}
}
/**
 * 声明公式依赖的字段
 */
private class DependFieldImpl implements ICommonFunctionImpl,ICommonFunctionImpl2,IFunctionParseDepend{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras)
			throws Throwable {
		// Does nothing at run time and returns null. Its only use is to declare, through its
		// arguments, the fields a formula depends on.
		return null;
	}
	@Override
	public Object eval(BillDocument doc, Object[] paras,
			IDependence dependItems) throws Throwable {
		// Each argument is taken as a field key of the current table and registered as a
		// dependency. Without a collector nothing happens.
		BillMetaFieldCollection metaFields = doc.getMetaTable().MetaFields;
		if(dependItems!=null){
			for(Object tmp : paras){
				String fldKey = VarUtil.toString(tmp);
				dependItems.addDependItem(metaFields.ItemNotNull(fldKey));
			}
		}
		return null;
	}
	@Override
	public void parseDepend(String functionName, ASTFunOp node,
			IParseExpDepend globalExpProcess) throws Throwable {
		// Marks every argument node as a dependency, unlike SumValue, which marks only the first.
		int childrenCount = node.jjtGetNumChildren();
		for (int i = 0; i <childrenCount ; i++) {
			globalExpProcess.setChildIsDepend(node,i);
		}
	}
	
}
private class GetAssistCodeImpl  implements ICommonFunctionImpl{

	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		// Returns whatever PinyinHelper.getPinYinHeadChar gives for the text of the first
		// argument.
		String piny = PinyinHelper.getPinYinHeadChar(paras[0].toString());
		return piny;
	}
}
/** 
* 功能描述：AddParaValue 和ParaValue是一对公式
*/
private class AddParaValueImpl implements ICommonFunctionImpl{
	/**
	 * Stores the second argument as a string under the first argument's key in doc.paraDictionary.
	 * It calls set for an existing key and put for a new one, and always returns true. ParaValue
	 * and ExtraValue read these values back.
	 */
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		String key = VarUtil.toString(paras[0]);
		String value = VarUtil.toString(paras[1]);
		if (doc.paraDictionary.exists(key))
			doc.paraDictionary.set(key, value);
		else
			doc.paraDictionary.put(key, value);
		return true;
		
	}
}
/**
 * 委托给传入的实现(AddParaValue)执行
 */
private class ExtraValueSetImpl implements ICommonFunctionImpl{
	/**
	 * The wrapped implementation, which init sets to the shared AddParaValue instance.
	 */
	private ICommonFunctionImpl _impl = null;
	public ExtraValueSetImpl(ICommonFunctionImpl impl){
		_impl = impl;
	}
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		return _impl.eval(doc, f, paras);
	}
}
private class ExtraValueImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) {
		// A missing key gives "". ParaDicValue returns false in the same case and ParaValue
		// returns " ".
		String key = VarUtil.toString(paras[0]);
		if (doc.paraDictionary.exists(key)) 
			return doc.paraDictionary.get(key);
		else 
			return "";
		
	}
}
/**
 * DistinctImpl, DistinctRowImpl and CheckRowEqualImpl pass the arguments and document straight to
 * ModCommonFormula.
 */
private class DistinctImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		return ModCommonFormula.pDistinct(paras, doc);
	}
}
private class DistinctRowImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		return ModCommonFormula.pDistinctRow(paras, doc);
	}
}
private class CheckRowEqualImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		return ModCommonFormula.CheckRowEqual(doc, paras);
	}
}
/**
 * Adds a row to a virtual migration table and links it to a new row in the matching source rowset.
 */
private class NewVirtualDataImpl implements ICommonFunctionImpl{
	@Override
	public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
		/*
		 * 新增一条虚拟数据
		 * */
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		
		// Only tables of type ebttDetailVirtual are accepted; any other type throws at once.
		if(metaTable.TableType != EBillTableType.ebttDetailVirtual){
			throw new RuntimeException("NewVirtualData()只能针对虚拟迁移表操作.");
		}
		
		String billMgtKey = VarUtil.toString(paras[0]);
		BillMetaBillMgt billMgt = metaTable.MetaBillMgts.Item(billMgtKey);
		// Finds the 1-based position of the named bill-management entry among MetaBillMgts. The
		// matching source rowset sits at tableCount + position: with 3 tables and the second
		// entry, the source rowset is index 5 and the virtual rowset is index 3.
		int index = 0;
		for (BillMetaBillMgt t : metaTable.MetaBillMgts.values()) {
			index ++;
			if (t.equals(billMgt))
				break;
		}
		int tableCount = metaTable.GetTableCount();
		int tableIndex = tableCount + index;
		BKRowSet rstSrcData = doc.getRst(tableIndex);
		BKRowSet rst = doc.getRst(tableCount);
		// The rowset status is saved here and put back after the update, so adding the virtual row
		// does not change the status the rowset reported before.
		String rstStatus = rst.getRowSetStatus();
		rstSrcData.bkInsertRow();
		rst.bkInsertRow();		
		// TblExIdx and BkmkEx store the source rowset index and the source row's bookmark, tying
		// the virtual row to its source row.
		rst.bkUpdateInt("TblExIdx", tableIndex); //记录父数据集中信息
		BKBookmark bkmk = rstSrcData.getBookMark();
		rst.bkUpdateBookmark("BkmkEx", bkmk);
		index = 0;
		// Where a source field entry is null, the FieldKeys entry at the same position is written
		// as a constant into the target field, converted to that field's type.
		for (BillMetaField srcFld : billMgt.getSrcFld()) {
			if (srcFld == null) {
				String value = billMgt.FieldKeys.get(index);
				BillMetaField tgtFld = billMgt.getTgtFld().get(index);
				rst.bkUpdateObject(tgtFld.DBColumnName,BillHelper.ConvertValue(value, tgtFld));
			}
			index ++;
		}
		rst.bkUpdateRow();
		doc.vFindBkmk = rst.getBookMark();
		// vFindBkmk now points at the new virtual row.
		rst.setRowSetStatus(rstStatus);
		return true;
	}
}

/**
 * Entry point without dependency collection.
 */
@Override
public Object eval(BillDocument doc, String f, Object[] paras) throws Throwable {
	return eval(doc, f, paras, null);
}
/**
 * 服务器端的公式执行直接通过此方法走即可
 */
@Override
public Object eval(BillDocument doc, String f, Object[] paras, IDependence dependItems) throws Throwable {
	// The Env comes from the current context when there is one, otherwise from the document. It is
	// used by the variable, DateSQLStr and GetDBType branches.
	IContext context = ContextUtil.get();
	Env env = context == null ? (doc==null ? null : doc.getEnv()):context.getEnv();

	// Names handled inline are tested first, ignoring case. A name is looked up in mapFuncImpl
	// only if none of these branches matches.
	if (f.equalsIgnoreCase("CDate")) {
		return VarUtil.toDate( paras[0]);
	} else
	if (f.equalsIgnoreCase("Clng")) {
		return VarUtil.toInt( paras[0]);
	} else
	if (f.equalsIgnoreCase("GetStatus")) {
		return pGetStatus(doc);
	} else
	if (f.equalsIgnoreCase("IsEmpty")) {
		return pIsEmpty(doc, (String) paras[0]);
	} else
	if (f.equalsIgnoreCase("MaxValue")) {
		return doc.getMaxValue((String) paras[0]);
	} else
	if (f.equalsIgnoreCase("GetBillNewStatus")) {
		// Property item 1 decides which rowset holds the header. If it is missing or not marked
		// ForUpdateDB, rowset 2 is used; otherwise rowset 1. The result is whether that rowset's
		// current row was inserted, and false if the rowset is absent.
		BillMetaTablePropItem item = doc.getMetaTable().PropItems.Item(1);
		Boolean bTreeGridBill = item == null || !item.ForUpdateDB;
		Integer lTable = bTreeGridBill ? 2 : 1;
		//如果是弹出页面的..
		if(doc.getRst(lTable) == null){
			return false;
		}
		if (doc.getRst(lTable).rowInserted()) {
			return true;
		} else {
			return false;
		}		
	} else
	if (f.equalsIgnoreCase("Value")) {
		return pGetValue(doc, paras);
	} else
	if (f.equalsIgnoreCase("setValue")) {
		pSetValue(doc, paras);
		return true;
	}else
	if (f.equalsIgnoreCase("MapData")) {				
		BillMetaEdge oEdge = null;
		// The edge is looked up only when exactly two arguments are given. Otherwise a null edge
		// is passed with the table's Key2ID.
		if(paras.length==2){
			oEdge = doc.getParentMetaData().MetaEdgeCollection.Item((String)paras[1]);
		}		
		return ModCommon.getTreePushedByBillType(doc.rstMapTree, doc.getParentMetaData().MetaTables.Item((String) paras[0]).Key2ID,oEdge);
	} else
	if (f.equalsIgnoreCase("AddVariable") || f.equalsIgnoreCase("SetVariable")) {
		String key = VarUtil.toString(paras[0]);
		addVariable(env, key, paras[1]);
		return true;
	} else
	if (f.equalsIgnoreCase("GetVariable")) {
		String key = VarUtil.toString(paras[0]);
		Object o = getVariable(env, key);
		// A stored value that is null or blank is replaced by the optional second argument as a
		// default.
		if(StringUtil.isBlankOrNull(o) && paras.length > 1){
			o = paras[1];
		}
		return o;
	} else
	if (f.equalsIgnoreCase("ExistsVariable")) {
		String key = VarUtil.toString(paras[0]);
		return existsVariable(env, key);
	} else
	if (f.equalsIgnoreCase("RemoveVariable")) {
		String key = VarUtil.toString(paras[0]);
		removeVariable(env, key);
		return true;
	} else
	if (f.equalsIgnoreCase("ParaValue")) {
		return paraValue(doc, paras);
	} else
	if (f.equalsIgnoreCase("ParaDicValue")) {
		// Returns false, not an empty string, when the key is absent.
		String sKey = VarUtil.toString(paras[0], "");
		if (doc.paraDictionary.exists(sKey)) {
			return doc.paraDictionary.get(sKey);
		} else {
			return false;
		}
	} else
	if (f.equalsIgnoreCase("GetFilter")) {
		String sFilter = null;
		// With no argument the filter of table 0 is read. A blank filter becomes "1=1", so the
		// result can always be placed in a SQL condition.
		if (paras.length == 0)
			sFilter = doc.getTableFilter(0);
		else
			sFilter = doc.getTableFilter(VarUtil.toInt(paras[0].toString()));
		if (!StringUtil.isBlankOrNull(sFilter)) {
			return sFilter;
		} else {
			return "1=1";
		}
	} else
	if (f.equalsIgnoreCase("TableType")) {
		return doc.getMetaTable().TableType.toString();
	} else
	if ("ResultCode".equalsIgnoreCase(f)) {
		return doc.ResultCode;
	} else
	if ("SetResultCode".equalsIgnoreCase(f)) { //设置返回值的方法
		// A non-numeric or missing argument leaves ResultCode unchanged but still returns true.
		// Parsing through Double truncates, so "3.7" stores 3.
		if(paras.length > 0 && StringUtil.isNumeric(paras[0]))
			doc.ResultCode = new Double(paras[0]+"").intValue();
		return true;
	} else 
	if("SetTableFilter".equalsIgnoreCase(f)){
		int tableIndex = VarUtil.toInt(paras[0]);
		String filter = VarUtil.toString(paras[1]);
		doc.setTableFilter(tableIndex, filter);
		return true;
	} else
	if("SumValueByFilter".equalsIgnoreCase(f)){
		String fldKey = VarUtil.toString(paras[0]);
		if(dependItems!=null){
			dependItems.addDependItem(doc.getMetaTable().MetaFields.ItemNotNull(fldKey));
		}
		String filter = "";
		if(paras.length>1){
			filter = VarUtil.toString(paras[1]);
		}
		return doc.getSumValue(fldKey, filter);
	}else
	if ("IsNumeric".equalsIgnoreCase(f)) { //判断是否数字的方法
		return StringUtil.isNumeric(paras[0]);
	} else 
	if ("RemoveDocHeadValue".equalsIgnoreCase(f)) { //清除单据头缓存变量的方法
		doc.getHeadValue().clear();
		return true;
	} else 
	if ("UpdateStatus".equalsIgnoreCase(f)) { //生成当前单据匹配数据库的状态的方法
		doc.updateStatus();
		return true;
	} else 
	if ("join".equalsIgnoreCase(f)) { 
		//拼接字符串例如: =Join("!=","","123","456")
		//其中第一个参数是分隔字符,第二个是前缀
		String result = "";
		for(int l = 1;l<paras.length;l++){
			// The first argument is the separator. It goes before an element only when something
			// is already collected and that element is not blank. Join("!=","","123","456") gives
			// "" then "123" then "123!=456".
			result+=(result.length()>0 && !StringUtil.isBlankOrNull(paras[l]) ? VarUtil.toString(paras[0]):"")+VarUtil.toString(paras[l]);
		}
		return result;
	} else
	if ("SetDocFldValue".equalsIgnoreCase(f)) { //设置单据的字段值
		doc.SetFieldValueByKey(paras[0].toString(), paras[1]);
		return true;
	} else
	if ("SetSQLUpdateStatus".equalsIgnoreCase(f)) { //设置是否更新SQL事务
		doc.setSqlUpdate(VarUtil.toBoolean(paras[0]));
		return true;
	} else
	if ("GetRowCount".equalsIgnoreCase(f)) { //返回Rst表的Row数量
		int gridIndex = VarUtil.toInt(paras[0]);
		// getAllBkmk may move the document's current table index, so the index is saved here and
		// restored after counting.
		int oldTableIndex = doc.getTableIndex();
		int result = doc.getAllBkmk(gridIndex,false,false).size();
		doc.setTableIndex(oldTableIndex);
		return result; 
	} else
	if ("IsNewBill".equalsIgnoreCase(f)) {
		return doc.getIsNewBill();
	} else
	if ("DateSQLStr".equalsIgnoreCase(f)) {
		Date date = VarUtil.toDate(paras[0]);
		return UtilSQL.Date2SQLstr(env.getDBType(), date);
	} else
	if ("DocAddDtl".equalsIgnoreCase(f)) {
		doc.getRst(VarUtil.toInt(paras[0])).bkInsertRow();
		return true;
	} else
	if(f.equalsIgnoreCase("Min")){
		// Min and Max return 0 instead of null when CommonUtils.compare gives no result.
		Object obj = CommonUtils.compare(paras,false);
		return obj==null ? 0:obj;
	} else
	if(f.equalsIgnoreCase("Max")){
		Object obj = CommonUtils.compare(paras,true);
		return obj==null ? 0:obj;
	} else	
	if (f.equalsIgnoreCase("GetDBType")) {
		return env.getDBType();
	} else	
	if (f.equalsIgnoreCase("Val")) {
		return VarUtil.toDouble(paras[0]);
	} else	
	if (f.equalsIgnoreCase("Fix")) {
		return VarUtil.toInt(paras[0]);
	} else	
	//判断MD中的Item是否配置了Filter
	if(f.equalsIgnoreCase("CheckItemHasFilter")) {
		// An Integer[] counts as having a filter when its first element is not -1. Any other value
		// counts when its text is not "-1".
		if(paras[0] instanceof Integer[]){
			Integer[] ID = (Integer[])paras[0];
			return (ID.length>0) && (ID[0] != -1);
		}else{
			return !VarUtil.toString(paras[0]).equalsIgnoreCase("-1");
		}
	} else 
	if(f.equalsIgnoreCase("IsNewBill")) {
		return doc.getIsNewBill();
	} 
	/**取得所有单据,下拉框专用
	sTbl以;隔开各单据,以,隔开名称及key */
	else if(f.equalsIgnoreCase("GetAllBill")) {
		int lTblType = 0;
		boolean bGetKey = false;
		String sTbl = "";
		// Optional argument 0 is the table type (0 means all tables, anything else only ebttBill
		// tables). Optional argument 1 picks key strings instead of Key2ID.
		if(paras.length>=1) lTblType = VarUtil.toInt(paras[0]);
		if(paras.length>=2) bGetKey = VarUtil.toBoolean(paras[1]);
		BillMetaTableCollection metaTables = BillMetaUtil.getBillMetaData().MetaTables;
		int metaTableCount = metaTables.Count();
		// The loop starts at index 1, so the table at index 0 is never listed.
		for(int i=1;i<metaTableCount;i++) {
			BillMetaTable table = metaTables.Item(i);
			String sCaption = table.Caption;
			String sKey;
			if(bGetKey)
				sKey = table.getKey();
			else
				sKey = VarUtil.toString(table.Key2ID);
			// Each entry is appended as ";caption,key", so the string starts with a separator that
			// the return statement strips.
			if(lTblType==0)sTbl = sTbl + ";" + sCaption + "," + sKey;
			else if(table.TableType == EBillTableType.ebttBill) sTbl += ";" + sCaption + "," + sKey;
		}
		// Dropping the first character removes the leading ';'.
		return sTbl.substring(1);
	}else //取得表单类型
	if(f.equalsIgnoreCase("GetMetaTableByType")) {
		String filter = "";
		boolean bGetKey = false;
		String sTbl = "";
		if(paras.length>=1) filter = VarUtil.toString(paras[0]).toLowerCase();
		if(paras.length>=2) bGetKey = VarUtil.toBoolean(paras[1]);
		BillMetaTableCollection metaTables = BillMetaUtil.getBillMetaData().MetaTables;
		int metaTableCount = metaTables.Count();
		for(int i=0;i<metaTableCount;i++) {
			BillMetaTable table = metaTables.Item(i);
			// Skips tables for which StringUtil.instr finds the key in the colon-joined
			// SYSTABLEKEY list. Both sides are lowercased first.
			if(StringUtil.instr(SYSTABLEKEY.toLowerCase(), table.getKey().toLowerCase(),":")) continue;
			String sCaption = table.Caption;
			String sKey;
			// 返回的key可能是getKey 或者是Key2ID
			if(bGetKey){
				sKey = table.getKey();
			}else{
				sKey = VarUtil.toString(table.Key2ID);
			}
			//filter的内容..
			if( StringUtil.instr(filter,table.TableType.toString().toLowerCase() + "",":")){
				// Tables whose lowercased key passes the "cond_" check with StringUtil.instr are
				// included only when the filter also passes the check for "-1"; other matching
				// tables are always included.
				if( StringUtil.instr(table.getKey().toLowerCase(), "cond_","")){
					// 如果filter含有-1,并且表单是条件表单
					if( StringUtil.instr(filter, "-1", ":")){
						sTbl = sTbl+ ";" +sCaption + ","+ sKey;
					}
				}else{
					sTbl = sTbl+ ";" +sCaption + ","+ sKey;
				}
			}
			
		}
		return sTbl.length()>0 ? sTbl.substring(1) :sTbl;
	}else //取得表单类型
	if(f.equalsIgnoreCase("GetAllBillByType")) {
		String filter = "";
		boolean bGetKey = false;
		String sTbl = "";
		if(paras.length>=1) filter = VarUtil.toString(paras[0]);
		if(paras.length>=2) bGetKey = VarUtil.toBoolean(paras[1]);
		BillMetaTableCollection metaTables = BillMetaUtil.getBillMetaData().MetaTables;
		int metaTableCount = metaTables.Count();
		for(int i=0;i<metaTableCount;i++) {
			BillMetaTable table = metaTables.Item(i);
			String sCaption = table.Caption;
			String sKey;
			if(bGetKey)
				sKey = table.getKey();
			else
				sKey = VarUtil.toString(table.Key2ID);
			//filter的内容..
			if( StringUtil.instr(filter,table.TableType.get()+"",":")){		
				// Unlike GetMetaTableByType, this branch checks the filter against TableType.get()
				// and checks "Cond_" on the key without lowercasing either side.
				if( StringUtil.instr(table.getKey(), "Cond_","")){
					// 如果filter含有-1,并且表单是条件表单
					if( StringUtil.instr(filter, "-1", ":")){
						sTbl = sTbl+ ";" +sCaption + ","+ sKey;
					}
				}else{
					sTbl = sTbl+ ";" +sCaption + ","+ sKey;
				}
			}
			

		}
		return sTbl.length()>0 ? sTbl.substring(1) :sTbl;
	}else //得到MetaBaseTable中的字段
		if(f.equalsIgnoreCase("GetFieldsByMetaKey")){
			String metaKey = VarUtil.toString(paras[0]);
			BillMetaTableCollection metaTables = BillMetaUtil.getBillMetaData().MetaTables;
			BillMetaTable metaTable = metaTables.Item(metaKey);
			
			if(metaTable==null){
				throw new BKError(12345,"","表单"+metaKey+"不存在");
			}
			String sField = "";
			Iterator<BillMetaField> it = metaTable.getLinkedTable().MetaFields.iterator();
			BillMetaField metaField = null;
			while(it.hasNext()){
				metaField = it.next();
				String sKey = metaField.Key;
				String sCaption = metaField.Caption;
				// Each field gives "key  caption,key" (two spaces), joined by ';'. Fields A and B
				// give "A  First,A;B  Second,B" once the leading separator is cut.
				sField = sField + ";"+sKey+"  "+sCaption+","+sKey;
			}
			return sField.length()>0? sField.substring(1):sField;
		}else //得到MetaBaseField中的某个字段的字段格式
		if(f.equalsIgnoreCase("GetFieldTypeValue")){
			String metaKey = VarUtil.toString(paras[0]);
			String fieldKey = VarUtil.toString(paras[1]);
			BillMetaTableCollection metaTables = BillMetaUtil.getBillMetaData().MetaTables;
			BillMetaTable metaTable = metaTables.Item(metaKey);
			
			if(metaTable==null){
				throw new BKError(12345,"","表单"+metaKey+"不存在");
			}
			BillMetaField metaField = metaTable.getLinkedTable().MetaFields.Item(fieldKey);
			if(metaField==null){
				throw new BKError(12345,"","字段"+fieldKey+"不存在");
			}
			// Returns the field type's value from FieldType.get(). GetFieldTypeCaptionByValue maps
			// such a value back to a caption.
			return metaField.FieldType.get();
		}else //得到单据页签
		if(f.equalsIgnoreCase("GetTableTabs")){
			String metaKey = VarUtil.toString(paras[0]);
			BillMetaTableCollection metaTables = BillMetaUtil.getBillMetaData().MetaTables;
			BillMetaTable metaTable = metaTables.Item(metaKey);
			
			if(metaTable==null){
				throw new BKError(12345,"","表单"+metaKey+"不存在");
			}
			String sTab = "";
			BillMetaLinkedTable linkedTable = metaTable.getLinkedTable();
			BillMetaUIPanel mainPanel = linkedTable.Panel;
			// getMetaTabs collects the tabs of the whole panel tree as ";caption,panelKey"
			// entries, and the leading ';' is then removed.
			sTab = this.getMetaTabs(mainPanel);
			return sTab.length()>0? sTab.substring(1):sTab;
		}else
		if(f.equalsIgnoreCase("GetFieldTypeCaptionByValue")){
			int iFieldType = VarUtil.toInt(paras[0]);
			return EBillFieldType.getObject(iFieldType).toCaption();
		}else{
			//实现上面的公式的动态处理机制
			f = f.toLowerCase();
			// Both the stored keys and the looked-up name are lowercase, so map functions match
			// regardless of the case written in the formula. A name found nowhere throws
			// RuntimeException.
			ICommonFunctionImpl impl = mapFuncImpl.get(f);
			if(impl==null) throw new RuntimeException("公式:\""+f+"\"没有实现.");
			// Implementations of the second interface are given the dependency collector. The
			// others get the lowercased name instead.
			if(impl instanceof ICommonFunctionImpl2){
				return ((ICommonFunctionImpl2)impl).eval(doc, paras, dependItems);
			}
			else{
				return impl.eval(doc, f, paras);
			}
		}
	}

//这里是递归把Tab的信息取出来
private String getMetaTabs(BillMetaUIPanel MainPanel){
	String sTab = "";
	Iterator<BillMetaUITab> it = null;
	BillMetaUITab tab = null;
	BillMetaUIPanel UIPanel = null;
	// Walks the tree depth-first. Each tab adds its caption and panel key and is followed at once
	// by the tabs nested in its panel. After that, the first and then the second son panels are
	// searched, so tabs keep their on-screen nesting order.
	if(MainPanel.isTabs()){
		it = MainPanel.Tabs.iterator();
		while(it.hasNext()){
			tab = it.next();
			UIPanel = tab.Panel;
			sTab= sTab +";"+tab.Caption+","+UIPanel.Key;
			sTab= sTab+this.getMetaTabs(UIPanel);
		}
	}	
	if(MainPanel.FirstSonPanel != null){
		sTab= sTab+this.getMetaTabs(MainPanel.FirstSonPanel);	
	}
	
	if(MainPanel.SecondSonPanel != null){
		sTab= sTab+this.getMetaTabs(MainPanel.SecondSonPanel);
	}
	return sTab;
}

/**
 * SumValueByFilter is handled here because it lives in the if-chain rather than the map. It marks
 * only argument 0, the field key, as a dependency. Other names delegate to map entries that
 * implement IFunctionParseDepend, which here are SumValue and DependField.
 */
@Override
public void parseDepend(String name, ASTFunOp node, IParseExpDepend globalExpProcess) throws Throwable {
	//SumValueByFilter
	if("SumValueByFilter".equalsIgnoreCase(name)){
		globalExpProcess.setChildIsDepend(node, 0);
	}
				
	else{
		ICommonFunctionImpl impl = mapFuncImpl.get(name.toLowerCase());
		if(impl!=null && impl instanceof IFunctionParseDepend){
			//dependence
			((IFunctionParseDepend)impl).parseDepend(name, node, globalExpProcess);
		}
	}
}

/**
 * Reads a value stored by AddParaValue. Argument 0 is the key, optional argument 1 an index into
 * the comma-separated value, and optional argument 2 a Boolean asking for the whole stored string.
 */
public static Object paraValue(BillDocument doc, Object[] paras) {
	boolean bGetFullValue = false;
	// Argument 2 is cast to Boolean directly, so it must already be a Boolean.
	if (paras.length > 2) {
		bGetFullValue = ((Boolean) paras[2]).booleanValue();
	}
	// When the whole value is requested and the key exists, the unsplit string is returned. When
	// the key is missing, execution goes on to the indexed lookup (the assert only fires with
	// assertions enabled).
	if (bGetFullValue) {
		if (doc.paraDictionary.exists((String) paras[0])) 
			return doc.paraDictionary.get((String) paras[0]); 
				
		assert false;
	}
	//使用索引值的情况
	if (paras.length >= 2)	
		return pParaValue(doc, (String) paras[0], VarUtil.toInt( paras[1]));	
	else
		return pParaValue(doc, (String) paras[0], 0);
}

/**
 * @ 取得<参数名,o_v>中存储的参数的取得,直接拼接处需要的内容.
 * @param sParaName o_v的key值
 * @param lIndex 取的第几个内容
 */
private static String pParaValue(BillDocument doc, String sParaName, Integer lIndex) {
	// With no dictionary, null is returned.
	if (doc.paraDictionary == null) {
		assert false; //错误的流程..
		return null;
	}
	String sRet = "";

	// A missing key or an empty stored string both give a single space " ".
	if (doc.paraDictionary.exists(sParaName)) {
		String s = doc.paraDictionary.get(sParaName);
		if (s.equals("")) {
			return " ";
		}
		// Splits on ','. When there is one element, index 1 is treated like index 0. For "x,y,z",
		// index 2 gives "z".
		String[] aValues = StringUtil.split(s, ",");
		if (aValues.length == 1 && lIndex == 1)
			sRet = aValues[0];
		else

			sRet = aValues[lIndex.intValue()];

		// A single stored element has its ';' turned into ',': "a;b" at index 0 gives "a,b". This
		// lets one element carry commas without being split.
		if (sRet.indexOf(";") >= 0 && aValues.length == 1) 
			sRet = sRet.replace(';', ',');
		return sRet;

	} else
		return " ";

}

/**
 * @ 取得单据头中的状态值
 */

private String pGetStatus(BillDocument doc) throws Throwable {
	// Returns the key of the document's current workflow status, or a blank string when the table
	// has no status field.
	String sStatusFieldKey = "";
	BillMetaLinkedTable oTable = doc.getMetaTable();
	// A view takes its status field from the workflow of its underlying meta table. Any other
	// table uses its own workflow.
	if (oTable.TableType == EBillTableType.ebttView && oTable.getMetaTable().MetaWorkFlow != null)
		sStatusFieldKey = oTable.getMetaTable().MetaWorkFlow.StatusFieldKey;
	else if (oTable.MetaWorkFlow != null) {
		sStatusFieldKey = oTable.MetaWorkFlow.StatusFieldKey;
	}
	if (StringUtil.isBlankOrNull(sStatusFieldKey)) {
		return sStatusFieldKey;
	} else {
		int lStatus = 0;
		// A null status field value is treated as status 0.
		if (doc.GetFieldValueByKey(sStatusFieldKey) != null) {
			lStatus = VarUtil.toInt(doc.GetFieldValueByKey(sStatusFieldKey).toString());
		}
		BillMetaStatusCollection statusCol = oTable.getParentMetaData().getStatusCollection();
		// The numeric status is mapped to a status entry of the parent metadata. A value with no
		// entry gives "".
		BillMetaStatus oStatus = statusCol.ItemByValue(lStatus);
		if (oStatus == null) {
			return "";
		}
		sStatusFieldKey = statusCol.ItemByValue(lStatus).Key;
		return sStatusFieldKey;
	}

}

/**
 * A null value is always empty. A non-null value counts as empty only for varchar fields whose
 * text has length 0, so 0 in a numeric field is not empty.
 */
private boolean pIsEmpty(BillDocument doc, String para) throws Throwable {
	Object vRet = doc.GetFieldValueByKey(para);
	if (vRet == null) {
		return true;
	} else {
		if (doc.getMetaTable().MetaFields.Item(para).FieldType == EBillFieldType.ebftVarchar)
			return vRet.toString().length() <= 0;
		else
			return false;
	}
}
/**
 * @ 取得某个控件的值
 */
private Object pGetValue(BillDocument doc, Object[] paras) throws Throwable {
	// Argument 1 is the text "true" when the original value is wanted; it is cast to String, so
	// other types are not accepted.
	Boolean bOriginal;
	if (paras.length < 2) {
		bOriginal = false;
	} else {
		bOriginal = ((String) paras[1]).equalsIgnoreCase("true");
	}
	// The document's reverse-value setting flips the request, so in that mode "true" asks for the
	// current value.
	if (doc.getReverseValue())
		bOriginal = !bOriginal;
	String sFldKey = (String) paras[0];
	Object v = doc.GetFieldValueByKey(sFldKey, bOriginal);
	BillMetaField oFld;
	// A key ending in '@' is passed to the document as it is, but its metadata is looked up
	// without the '@'.
	if (!sFldKey.endsWith("@"))
		oFld = doc.getMetaTable().MetaFields.Item(sFldKey);
	else
		oFld = doc.getMetaTable().MetaFields.Item(sFldKey.substring(0, sFldKey.length() - 1));
	// The raw value is converted to the field's declared type before it is returned.
	return BillHelper.ConvertValue(v, oFld);

}

/**
 * Writes argument 1 into the field named by argument 0. The setValue branch then returns true.
 */
private void pSetValue(BillDocument doc, Object[] paras) throws Throwable {
	Object value = paras[1];
	String sFldKey = (String) paras[0];
	doc.SetFieldValueByKey(sFldKey, value);
}

/**
 * Names come only from FUNCTIONNAMES, split on '|'.
 */
@Override
public String[] getNames() {
	return StringUtil.splitHasNVL(FUNCTIONNAMES, "|", false);
}



}
