/*
 * Registers a large set of named UI formula functions and runs them on request. The constructor's
 * init declares one small local class per function and stores an instance in the static, shared
 * mapFuncImpl under its lowercased name; eval lowercases the requested name, looks it up and
 * delegates, and throws for unknown names. Most entries convert positional arguments and forward
 * them to period, ledger, wage, voucher or asset modules. Two more static maps are shared by every
 * instance: cachedRowSets, a keyed cache of query results, and _globalSysInfo, pending SysInfo
 * values per data source and corporation. Private helpers below build voucher-number reports,
 * balance-limit checks, fixed-asset SQL and the monthly attendance calculation.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.Favorite.FavoriteTool;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.billui.function.ModPeriod;
import com.vellelia.myerp.billui.function.ModUIHelper;
import com.vellelia.myerp.billui.function.UIFunctionImpl;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilArray;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.DelayExp;
import com.vellelia.myerp.exp.Exp;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.ERAUIBiz2Vch.CGenVoucher;
import com.vellelia.myerp.ui.ERAUIBiz2Vch.FAMergeGenVoucher;

import java.awt.Component;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Iterator;
import com.vellelia.myerp.common.ContextUtil;
import java.sql.Types;
import com.vellelia.myerp.common.DateUtil;
import javax.swing.JOptionPane;
import java.text.SimpleDateFormat;

/**
 * Raw-type warnings are suppressed for the untyped HashMap caches that pUIYEControl keys by
 * account, column and analysis item.
 */
@SuppressWarnings("rawtypes")
public class UIFormula implements IUIFunction{
	/**
	 * One shared no-op implementation; its add method puts this same instance into mapFuncImpl
	 * under a lowercased name, so every name added that way evaluates to true without touching the
	 * viewer or its arguments.
	 */
	private final NoImpl noImpl = new NoImpl();
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so all UIFormula instances share one registry and each construction puts every entry
	 * again; a later put under an existing key replaces the earlier implementation. Keys are
	 * always stored lowercase, and the TreeMap keeps them sorted for getNames. The map is not
	 * synchronized.
	 */
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();
	
	/**
	 * 按公式名(不区分大小写)查找已注册的实现并执行
	 */
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		// Every registration lowercases its key, so lowercasing here makes lookup
		// case-insensitive: 'ERAF_GetSysInfo', 'eraf_getsysinfo' and 'ERAF_GETSYSINFO' all reach
		// the same implementation.
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if(impl==null){
			// A name that was never registered fails at once with the lowercased name in the
			// message instead of returning a default value.
			throw new RuntimeException("unkown function:"+f);
		}
		
		// The lowercased name is passed on so one implementation could serve several names; none
		// of the local classes in this file look at it.
		return impl.eval(ui, f, paras);
	}

	public String[] getNames() {
		// Returns a new array of the lowercased keys in the TreeMap's sorted order; changing that
		// array does not change the registry.
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	public UIFormula() {
		super();
		// Filling the static registry is a side effect of construction, so no formula can be
		// evaluated until at least one UIFormula has been created.
		init();
	}

	/**
	 * Each block below declares a local class and immediately registers one instance. Classes
	 * implementing IUIFunctionImpl return their result directly; classes extending UIFunctionImpl
	 * override a two-argument void eval. Block order matters only when a name is registered twice,
	 * as with ERAF_ResetPeriodGrid, where the later registration is the one kept.
	 */
	private void init() {
		class  ERAF_GetDictPathNameImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// Forwards the raw argument array unchanged; argument checking is left to
				// ModGLInitialize.
				Object obReturn = ModGLInitialize.GetDictPathName(ui, paras);				    
				return  obReturn ;
			}
		}
		
		mapFuncImpl.put("ERAF_GetDictPathName".toLowerCase(), new ERAF_GetDictPathNameImpl());
		
		
		class   CreatHRZZBillImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// The boolean result of CreateHRZZBill is boxed and becomes the formula value.
				boolean bReturn = CreateHRZZBill(ui, paras);				    
				return  bReturn ;
			}
		}
		
		mapFuncImpl.put("CreatHRZZBill".toLowerCase(), new CreatHRZZBillImpl());
		
		class  CreateHRZSYBillImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// Same pattern as above: the boolean from CreateHRZSYBill is the formula result.
				boolean bReturn = CreateHRZSYBill(ui, paras);				    
				return  bReturn ;
			}
		}
		
		mapFuncImpl.put("CreateHRZSYBill".toLowerCase(), new CreateHRZSYBillImpl());
		
		
		//将期间追加到索引值指定的表格中
		class ERAF_PeriodAppendImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				// paras[0] is the index of the grid that receives the periods;
				// ModPeriod.getInstance supplies the instance for this viewer's Env.
				int nGrid = VariantConvertor.toInt(paras[0]);
				ModPeriod.getInstance(App.getEnv(ui)).periodAppend(nGrid, ui);
			}
		}
		mapFuncImpl.put("ERAF_PeriodAppend".toLowerCase(), new ERAF_PeriodAppendImpl());
		//得到0-23的可选列表
		class GetTimeHoursImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
			{
				// Builds a drop-down item list of 'label,value' pairs separated by ';', one per
				// hour. Labels below 10 are zero-padded while values are not: i=5 yields ';05,5'
				// and i=12 yields ';12,12'.
				String sReturn = "";			
				for(int i=0;i<24;i++)
					if(i<10)
						sReturn = sReturn+";0"+i+","+i;
					else
						sReturn = sReturn+";"+i+","+i;
	            // Every pair was written with a leading ';', so dropping the first character gives
	            // '00,0;01,1;...;23,23'.
	            sReturn = sReturn.substring(1);
				return sReturn;
			}
		}
		mapFuncImpl.put("GetTimeHours".toLowerCase(), new GetTimeHoursImpl());
		
		//得到0-59的可选列表
		class GetTimeMinutesImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
			{
				// Same scheme for minutes 0 to 59: i=7 becomes ';07,7' and i=45 becomes ';45,45'.
				String sReturn = "";			
				for(int i=0;i<60;i++)
					if(i<10)
						sReturn = sReturn+";0"+i+","+i;
					else
						sReturn = sReturn+";"+i+","+i;
	            // Strips the separator left by the first pair, so the list starts '00,0;01,1'.
	            sReturn = sReturn.substring(1);
				return sReturn;
			}
		}
		mapFuncImpl.put("GetTimeMinutes".toLowerCase(), new GetTimeMinutesImpl());
		
		//计算工作时长
		class CalcHRWorkingDayImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// Runs the whole monthly attendance calculation; the boolean tells whether it was
				// carried out or declined.
				boolean bReturn = CalcWokingDays(ui, paras);				    
				return  bReturn ;
			}
		}
		mapFuncImpl.put("CalcHRWorkingDay".toLowerCase(), new CalcHRWorkingDayImpl());
		
		//刷新UI界面上指定字段的标题
		class ERAF_UpdateUIFieldCaptionImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				// paras[0] is the field key of the form control, paras[1] the new caption text;
				// both are converted to strings.
				String fldKey  = VariantConvertor.toString(paras[0]);
				String caption = VariantConvertor.toString(paras[1]);	
				
				// The caption is set on the control that BFUI returns for the key, so the change
				// applies to this open form.
				ControlUnit control =ui.BFUI().getControl(fldKey);
				control.setCaption(caption);
			}
		}
		mapFuncImpl.put("ERAF_UpdateUIFieldCaption".toLowerCase(), new ERAF_UpdateUIFieldCaptionImpl());	
		
		// 明细记录合并
		class ERAF_DetailMergeRecordImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				
					// Five positional arguments are required: two account targets, the detail-ID
					// column, a split flag and the data fields; fewer arguments fail with an index
					// exception before ModGLInitialize is reached.
					String sAccountTarget = VariantConvertor.toString(paras[0]);	
					String sAccountTarget2 = VariantConvertor.toString(paras[1]);	
					String sBillDtlId = VariantConvertor.toString(paras[2]);	
					boolean bSplitDetail = VariantConvertor.toBoolean(paras[3]);	
					String sDataFlds = VariantConvertor.toString(paras[4]);	
					ModGLInitialize.DetailMergeRecord(ui, sAccountTarget, sAccountTarget2, sBillDtlId, bSplitDetail, sDataFlds);
			}
		}
		mapFuncImpl.put("ERAF_DetailMergeRecord".toLowerCase(), new ERAF_DetailMergeRecordImpl());
				
		//填入明细期末值
		class ERAF_CalcDetailLastMoneyImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable
			{
				// The first four arguments are required field names for the initial value, final
				// data, direction and current value.
				String sInitialFld = VariantConvertor.toString(paras[0]);	
				String sFldFinalData = VariantConvertor.toString(paras[1]);	
				String sFldDirect = VariantConvertor.toString(paras[2]);
				String sFldCurrent = VariantConvertor.toString(paras[3]);							
						
				// The group field is optional; with only four arguments it stays empty and
				// ModGLInitialize receives an empty string.
				String sFldGroup = "";
				if(paras.length>4)
					sFldGroup = VariantConvertor.toString(paras[4]);
				ModGLInitialize.CalcDetailLastMoney(ui, sInitialFld, sFldFinalData, sFldDirect, sFldCurrent, sFldGroup);
			}
		}
		mapFuncImpl.put("ERAF_CalcDetailLastMoney".toLowerCase(), new ERAF_CalcDetailLastMoneyImpl());
		
		//多选字典过滤Sql生成
		class BalanceGetDicFilterByIdsImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				// paras[0] is the database column used in the generated filter, paras[1] the item
				// field key.
				String dbColumnName = VariantConvertor.toString(paras[0]);
				String itemFldKey   = VariantConvertor.toString(paras[1]);	
				
				String ids ;
				// A multi-select field may hand over an Integer[]; it is joined with ';' so both
				// shapes reach ModGLInitialize as one string, e.g. {3,7} becomes '3;7'. Any other
				// value is converted with VariantConvertor.
				if(paras[2] instanceof Integer[])
				    ids = StringUtil.join((Object[])paras[2],";");
				else
					ids = VariantConvertor.toString(paras[2]);
								
				Object obReturn = ModGLInitialize.BalanceGetDicFilterByIds(ui, dbColumnName, itemFldKey, ids);				    
				return  obReturn ;
			}
		}
		mapFuncImpl.put("ERAF_BalanceGetDicFilterByIds".toLowerCase(), new BalanceGetDicFilterByIdsImpl());
		
		
		class RefreshPeriodImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				// Reloads ModPeriod's period data for this Env; no arguments are read.
				ModPeriod.getInstance(App.getEnv(ui)).RefreshPeriod();
			}
		}
		mapFuncImpl.put("ERAF_RefreshPeriod".toLowerCase(),new RefreshPeriodImpl());
		//通过日期获取期间ID
		class GetPeriodIDByDateImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
			{
				// paras[0] is converted to a Date and mapped to the ID of the period that contains
				// it.
				Date date = VariantConvertor.toDate(paras[0]);
			 	return  ModPeriod.getInstance(App.getEnv(ui)).GetPeriodIdByDate(date);				    
			}
		}
		mapFuncImpl.put("ERAF_GetPeriodIDByDate".toLowerCase(), new GetPeriodIDByDateImpl());
		//给出期间id，获取期间起始时间
		class GetBeginDateByPeriodIdImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				int periodID  = VariantConvertor.toInt(paras[0]);
			 	// The true flag selects the start date of the period; ERAF_GetEndDateByPeriodId
			 	// calls the same method with false to get the end date.
			 	return  ModPeriod.getInstance(App.getEnv(ui)).GetDateByPeriodId(periodID, true);				    
			}
		}
		mapFuncImpl.put("ERAF_GetBeginDateByPeriodId".toLowerCase(), new GetBeginDateByPeriodIdImpl());
		//查询期间起始年份
		class QueryPeriodYearImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				 // Returns the year list built by ModPeriod; no arguments are read.
				 Object obReturn = ModPeriod.getInstance(App.getEnv(ui)).QueryPeriodYear();
				return obReturn;
			}
		}
		mapFuncImpl.put("ERAF_QueryPeriodYear".toLowerCase(), new QueryPeriodYearImpl());
		//查询期间起始月份
		class QueryPeriodMonthImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				// paras[0] is the year whose months are listed.
				int iYear  = VariantConvertor.toInt(paras[0]);
				Object obReturn = ModPeriod.getInstance(App.getEnv(ui)).QueryPeriodMonth(iYear);
				return obReturn;  	
			}
		}
		mapFuncImpl.put("ERAF_QueryPeriodMonth".toLowerCase(), new QueryPeriodMonthImpl());
		//重新设定指定grid的期间字段
		class ResetPeriodGridImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				// Arguments are the grid index, the year and a style code, each converted to int
				// before being passed on.
				int nGrid = VariantConvertor.toInt(paras[0]);
				int nYear = VariantConvertor.toInt(paras[1]);
				int nStyle = VariantConvertor.toInt(paras[2]);
				ModPeriod.getInstance(App.getEnv(ui)).periodGridReset(nGrid, nYear, nStyle, ui);
			}
		}
		mapFuncImpl.put("ERAF_ResetPeriodGrid".toLowerCase(), new ResetPeriodGridImpl());

		//读取Sysinfo信息
		class GetSysInfoImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				// paras[0] is the SysInfo field key; getSysInfo prefers a pending value set by
				// ERAF_SetSysInfo over the stored dictionary value.
				String sKey  = VariantConvertor.toString(paras[0]);
				// Exactly one argument is accepted; a call with a second argument raises a
				// RuntimeException instead of using it as a default.
				if(paras.length==1)
					return  UIFormula.getSysInfo(App.getEnv(ui),sKey);
				else{
					// 不支持第二个(默认值)参数
					throw new RuntimeException("经过张三和李四讨论,感觉第二个默认值参数没意义,从实现的角度讲,第二个参数会导致不确定的返回值");
				}
			}
		}
		mapFuncImpl.put("ERAF_GetSysInfo".toLowerCase(), new GetSysInfoImpl());
		
		//写SysInfo: 只将值放入缓存, 由ERAF_UpdateSysInfo写入数据库
		class SetSysInfoImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				
				// Pending values are kept per data source and corporation, so the viewer's Env
				// decides which map receives the key.
				Env env = App.getEnv(ui);
				
				String sKey  = VariantConvertor.toString(paras[0]);
				// The value is stored exactly as passed, without conversion; keys are
				// case-insensitive.
				Object value = paras[1];
				
				HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
				// Nothing is written to the database here: the value stays pending until
				// ERAF_UpdateSysInfo saves it or ERAF_RefreshSysInfo discards it, and meanwhile
				// ERAF_GetSysInfo already returns it.
				cache.put(sKey, value);
			}
		}
		mapFuncImpl.put("ERAF_SetSysInfo".toLowerCase(), new SetSysInfoImpl());
		
		//写SysInfo,注：参照ERAF_SetSysInfo处注释,把cache中的数据保存到字典
		class  UpdateSysInfoImpl extends UIFunctionImpl{

			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				// Persists the pending SysInfo values of the current corporation and then
				// refreshes the dictionary cache for that record.
				Env env = App.getEnv(ui);
				int corpID = env.getCorpID();

				// The SysInfo record ID is read first because the dictionary is loaded and
				// refreshed by ID; the ID of the first returned row is used.
				String sSql = "Select ID From Era_SysInfo where CorpID="+corpID;
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
				rst.bkFirst();
				int lID = rst.bkGetInt("ID");
				
				HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
				//是否有SysInfo需要修改
				if(cache.size() > 0){
					
					// Only when values are pending: a separate document on the SysInfo linked
					// table gets its own viewer so the dictionary load and save expressions can
					// run against it.
					BillMetaLinkedTable metaTable  = BillUIHelp.getBillMetaData().MetaTables.Item("SysInfo").getLinkedTable();
					BillDocument oDoc = new BillDocument(env,metaTable);
					BillViewer oUIDoc = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
					// DicLoad loads the record with this ID into oDoc, so the field writes that
					// follow change that record.
					oUIDoc.getUIExp().evaluate("DicLoad(true,false,"+lID+")", "载入数据");
					// Each pending key is written as a field of the document, so keys must match
					// SysInfo field keys.
					for(String oKey:cache.getKeys())
						oDoc.SetFieldValueByKey(oKey, cache.get(oKey));

					// Saved through the dictionary save expression; if the save throws, the cache
					// is not cleared and the values stay pending for a later attempt.
					oUIDoc.getUIExp().evaluate("DicSave()", "字典保存");
					
					//保存后清除已修改数据
					cache.clear();
				}
				
				//使用Dictionary字典的refresh方法刷新一次缓存
				IDictionary dic= BKDictionarys.INSTANCE.getDictionaryInstance(env,"SysInfo");
				// Runs whether or not anything was saved, so a call with an empty cache still
				// reloads the cached dictionary record.
				dic.refresh(lID);
			}
			
		}
		mapFuncImpl.put("ERAF_UpdateSysInfo".toLowerCase(), new UpdateSysInfoImpl());
		
		//清空SysInfo缓存(不保存修改)并刷新字典
		class RefreshSysInfoImpl extends UIFunctionImpl{
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				// Discards pending values without saving them and reloads the dictionary record,
				// so the next ERAF_GetSysInfo sees stored data again.
				Env env = App.getEnv(ui);
				
				HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
				// Cleared before the refresh so no pending value can shadow the reloaded record.
				cache.clear();
				
				int corpID = env.getCorpID();
				String sSql = "Select ID From Era_SysInfo where CorpID="+corpID;
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
				rst.bkFirst();
				int lID = rst.bkGetInt("ID");
				
				//使用Dictionary字典的refresh方法刷新一次缓存
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),"SysInfo");
				// Refreshing by ID makes the SysInfo dictionary reload this corporation's record.
				dic.refresh(lID);
			}
		}
		mapFuncImpl.put("ERAF_RefreshSysInfo".toLowerCase(), new RefreshSysInfoImpl());

		
		//对话框
		class  ERAF_MsgBoxImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				App.getEnv(ui);
				
				// paras[0] is the message; paras[1] the style, default 0; paras[2] the title,
				// default the built-in caption.
				String msg = VariantConvertor.toString(paras[0]);		
				// The dialog parent is the component BFDIALOG returns for this viewer.
				Component c = ui.BFDIALOG();
				// Styles: 0 a plain message returning true; 1 and 2 yes/no returning a boolean; 3
				// yes/no/cancel returning 1, 0 or 2. Any other style reaches the throw at the end.
				int style=0;
				if (paras.length > 1) 
					style = VariantConvertor.toInt(paras[1]);
				String title = "提示" ;
				if (paras.length > 2)
					title = VariantConvertor.toString(paras[2]);			
                switch(style){
				case 0:
					//如果运行在Web中间层，立即返回
					if(App.isWebMid()){
						ModUIHelper.showMsgBox(ui, msg, title, style);
						DelayExp exp = new DelayExp(ui, true);
						return exp;
					}
					JOptionPaneEx.showMessageDialog(c, msg, title, JOptionPane.PLAIN_MESSAGE);
					return true;
				// Style 1 falls through to style 2 and behaves identically.
				case 1:				
				case 2: // 两个按钮: 是/否
					if(App.isWebMid()){
						ModUIHelper.showMsgBox(ui, msg, title, style);
						// The deferred result is true exactly when the stored dialog return code
						// is 0; the desktop branch compares showConfirmDialog's result with 0 the
						// same way.
						DelayExp exp = new DelayExp(ui, Exp.getParseNode("GetVariable(__Exp_DialogRet)=0")); //__Exp_DialogRet = 0 -> 是
						//__Exp_DialogRet = 1 -> 否
						//__Exp_DialogRet = 2 -> 取消
						return exp;  //true ->是
					} else 					     
						return JOptionPaneEx.showConfirmDialog(c, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == 0; 
				case 3:
					if(App.isWebMid()){
						ModUIHelper.showMsgBox(ui, msg, title, style);
						// The deferred switch turns code 0 into 1 and code 1 into 0 and otherwise
						// returns the stored code, giving the same values as the desktop branch
						// below.
						DelayExp exp = new DelayExp(ui, Exp.getParseNode("switch(GetVariable(__Exp_DialogRet)=0,1,GetVariable(__Exp_DialogRet)=1,0,GetVariable(__Exp_DialogRet),false)")); //__Exp_DialogRet = 0 -> 是
						//__Exp_DialogRet = 1 -> 否
						//__Exp_DialogRet = 2 -> 取消
						return exp;  
					} 					
				    // 是 -> 1, 否 -> 0, 取消或关闭 -> 2
				    switch(JOptionPaneEx.showConfirmDialog(c, msg, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)){
				        // showConfirmDialog reports YES_OPTION as 0, NO_OPTION as 1, CANCEL_OPTION
				        // as 2 and CLOSED_OPTION as -1; these are remapped to the formula's own
				        // codes.
				        case 0: return 1; 
					    case 1: return 0;
				        case 2:				  
				        case -1: return 2;
				    }	
                }
				
	            //如果提供的参数有问题
			    throw new RuntimeException("非法的参数"+style); 	
			}
		}
		mapFuncImpl.put("ERAF_MsgBox".toLowerCase(), new ERAF_MsgBoxImpl());
		
		
		//双段辅助核算项目类型
		class  AnaSD_NameImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				// paras[0] is the account ID and paras[1] the index of the analysis slot whose
				// name is wanted.
				int accountId = VariantConvertor.toInt(paras[0]);
				int index = VariantConvertor.toInt(paras[1]);
				return ModAna.AnaSD_Name(accountId,index,App.getEnv(ui));
			}
		}
		mapFuncImpl.put("ERAF_AnaSD_Name".toLowerCase(), new  AnaSD_NameImpl());
		
		
		//双段辅助核算项目过滤
		class  AnaSD_FilterImpl implements IUIFunctionImpl {
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				int accountId = VariantConvertor.toInt(paras[0]);
				int index = VariantConvertor.toInt(paras[1]);
	
			    // Same arguments as ERAF_AnaSD_Name; ModAna builds the filter for that slot.
			    return  ModAna.AnaSD_Filter(accountId,index, App.getEnv(ui));
		    }
		} 
		mapFuncImpl.put("ERAF_AnaSD_Filter".toLowerCase(), new  AnaSD_FilterImpl());
		
		class RefreshPanelHideRowImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// UI status is refreshed before field visibility is read, so getHeadVisible below
				// reflects the current state.
				ui.getBillUIForm().doWillSetUIStatus();				
				BillForm bfui = ui.BFUI();
				String sPanelKey = VariantConvertor.toString(paras[0]);
				// paras[0] names the panel whose rows are adjusted.
				IBillFormPanel oPanel = bfui.getPanelContainer().getPanel(sPanelKey);
				// Only fields laid out on this panel are considered; fields without UI layout
				// information are skipped.
				for(BillMetaField oFld:ui.getBillDoc().getMetaTable().MetaFields.values()){
					if(oFld.getUICommon() != null){
						if(oFld.getUICommon().PanelKey.equalsIgnoreCase(sPanelKey)){
							// A hidden field collapses the row at its top and, when it exists, the
							// row after it, to zero height.
							if(!bfui.getHeadVisible(oFld.Key)){
								oPanel.setRowHeight(oFld.getUICommon().top, 0.0);
								if(oFld.getUICommon().top+1 < oPanel.getRowCount())
									oPanel.setRowHeight(oFld.getUICommon().top+1, 0.0);
							}else{
								//参数需要保证成对
								if(paras.length > 1){
								   oPanel.setRowHeight(oFld.getUICommon().top,  VariantConvertor.toInt(paras[1]));
								   oPanel.setRowHeight(oFld.getUICommon().top+1,VariantConvertor.toInt(paras[2]));
								}
							}
						}
					}
				}
				// Invalidating the form makes the new row heights take effect on the next layout
				// pass.
				bfui.invalidate();
				return true;
			}
		}
		mapFuncImpl.put("RefreshPanelHideRow".toLowerCase(), new  RefreshPanelHideRowImpl());
		
		class RefreshPanelAllHideRowImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Same status refresh as RefreshPanelHideRow before visibility is read.
				ui.getBillUIForm().doWillSetUIStatus();				
				BillForm bfui = ui.BFUI();
				
				String sPanelKey = VariantConvertor.toString(paras[0]);
				IBillFormPanel oPanel = bfui.getPanelContainer().getPanel(sPanelKey);
				// One slot per panel row: null when no field starts a row pair there, -1 when only
				// hidden fields do, 1 when at least one visible field does.
				Integer[] aiRowShow = new Integer[oPanel.getRowCount()];
				for(BillMetaField oFld:ui.getBillDoc().getMetaTable().MetaFields.values()){
					if(oFld.getUICommon() != null){
						if(oFld.getUICommon().PanelKey.equalsIgnoreCase(sPanelKey)){
							// Walks the field's rows from top to top+height in steps of two,
							// treating each pair as one field row.
							for(int iRow=oFld.getUICommon().top;iRow < oFld.getUICommon().top+oFld.getUICommon().height;iRow+=2){
								// A slot once marked 1 is never overwritten, so a row shared by
								// hidden and visible fields keeps its height; hidden A and visible
								// B both at row 2 leave slot 2 at 1 in either order.
								if(aiRowShow[iRow] == null || aiRowShow[iRow]!=1)
									aiRowShow[iRow] = (!ui.BFUI().getHeadVisible(oFld.Key))?(-1):(1);
							}
						}
					}
				}
				// Only rows marked -1 are collapsed, each together with the row after it; unlike
				// RefreshPanelHideRow, this formula never sets heights back.
				for(int l=0;l<aiRowShow.length;l++)
					if((aiRowShow[l] != null) && (aiRowShow[l]==-1)){
						oPanel.setRowHeight(l, 0.0);
						oPanel.setRowHeight(l+1, 0.0);
					}
				bfui.invalidate();
				return true;
			}
		}
		mapFuncImpl.put("RefreshPanelAllHideRow".toLowerCase(), new  RefreshPanelAllHideRowImpl());
		

		//期间清空
		class PeriodClearImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				// Clears the viewer's periods through ModPeriod.
				ModPeriod.getInstance(App.getEnv(ui)).PeriodClear(ui);
			}
		}
		mapFuncImpl.put("ERAF_PeriodClear".toLowerCase(), new PeriodClearImpl());
		
		
		class  GetGLInitPeriodsImpl implements IUIFunctionImpl {
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable{
				// paras[0] is the caption of the opening entry; paras[1], default false, says
				// whether the value precedes the caption.
				String sBeginCaption = VariantConvertor.toString(paras[0]);
				boolean bValueBeforeCaption = (paras.length>1)? VariantConvertor.toBoolean(paras[1]):(false);
				// The list starts at the StartPeriodId SysInfo value, so a pending value set with
				// ERAF_SetSysInfo is used when present.
				int lStartPeriod = VariantConvertor.toInt(UIFormula.getSysInfo(App.getEnv(ui), "StartPeriodId"));
				return ModPeriod.getInstance(App.getEnv(ui)).GetInitialPeriod(sBeginCaption, lStartPeriod, bValueBeforeCaption);
			}
		}
		mapFuncImpl.put("ERAF_GetGLInitPeriods".toLowerCase(), new GetGLInitPeriodsImpl());
		
		//移走公式缓存内容
		class  RemoveExpResultImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				// paras[0] is the cache key to drop; a key that is not cached is ignored.
				String sDBKey = VariantConvertor.toString(paras[0]);
				// The existence test runs outside the lock; only the removal is synchronized on
				// the shared map.
				if(cachedRowSets.containsKey(sDBKey))
					synchronized (cachedRowSets) {
						cachedRowSets.remove(sDBKey);
					}
			}
		}
		mapFuncImpl.put("RemoveExpResult".toLowerCase(), new RemoveExpResultImpl());

		//缓存指定SQL的记录集,按过滤条件取值
		class pGetValueFromRstImpl implements IUIFunctionImpl
		{
			public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable{
			    Env env = App.getEnv(ui);
				String sSql = null, sKey = null;
				// paras[0] is the cache key, paras[1] the SQL, paras[2] the filter and paras[3]
				// the column whose value is returned.
				sKey     = VariantConvertor.toString(paras[0]);
				
				// The SQL runs only the first time a key is seen; later calls reuse the cached
				// rows even if a different SQL comes with the same key, until RemoveExpResult or
				// ERAF_RemoveCachedData drops it.
				if(!cachedRowSets.containsKey(sKey))
				{
					sSql     = VariantConvertor.toString(paras[1]);
					synchronized (cachedRowSets) {
						cachedRowSets.put(sKey,BillMidLib.MBillContext_DBQuery(sSql,true,false,env));
					}
				}
				BKRowSet rst = cachedRowSets.get(sKey);
				// The previous filter is cleared before the new one is applied, since every caller
				// of this key shares the same row set object.
				rst.setFilter("");
				rst.setFilter(VariantConvertor.toString(paras[2]));
				// Returns the column of the current row after filtering, or -999 when the filter
				// matches nothing.
				if(rst.bkSize()>0)
					return rst.bkGetObject(VariantConvertor.toString(paras[3]));
				return -999;
			}
		}
		mapFuncImpl.put("GetValueFromRst".toLowerCase(), new pGetValueFromRstImpl());

		//从缓存数据中取值
		class GetValueFromCachedDataImpl implements IUIFunctionImpl
		{
			public Object eval(BillViewer ui, String f,Object[] paras) throws Throwable{
				// Argument handling lives in pGetValueFromCachedData.
				return pGetValueFromCachedData(paras, (App.getEnv(ui)));
			}
		}
		mapFuncImpl.put("ERAF_GetValueFromCachedData".toLowerCase(), new GetValueFromCachedDataImpl());
		
		 
		//从缓存中移除保存的Rs
		class RemoveCachedDataImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				// With no arguments there is nothing to remove.
				if(paras.length==0){
					return; 
				}
				 
				// paras[0] lists cache keys separated by ':', e.g. 'A:B' drops both entries; keys
				// match case-insensitively.
				String[] aKeys = StringUtil.split(VariantConvertor.toString(paras[0]), ":");
				for(int i=0;i<aKeys.length;i++)
				    synchronized (cachedRowSets) {
						// Here both the existence test and the removal run under the map's lock.
						if(cachedRowSets.containsKey(aKeys[i]))
							cachedRowSets.remove(aKeys[i]);
					}
			}
		}
		mapFuncImpl.put("ERAF_RemoveCachedData".toLowerCase(), new RemoveCachedDataImpl());

		//在缓存的数据中设置值
		class SetValueInCachedDataImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				// paras[0] is the cache key; paras[1] and paras[2] are parallel comma lists of
				// filter fields and values; paras[3] and paras[4] are parallel lists of fields and
				// values to set.
				String   sDBKey = VariantConvertor.toString(paras[0]);
				String[] asFilterFld   = VariantConvertor.toString(paras[1]).split(",");
				String[] asFilterValue = VariantConvertor.toString(paras[2]).split(",");
				String[] asFld   = VariantConvertor.toString(paras[3]).split(",");
				String[] asValue = VariantConvertor.toString(paras[4]).split(",");
				
				// The data set must already be cached, by ERAF_GetValueFromCachedData or
				// GetValueFromRst, or an error names the key.
				if(!cachedRowSets.containsKey(sDBKey))
				    throw new RuntimeException("公式ERAF_SetValueInCachedData()出错,请先设置数据集"+sDBKey);
				else{
				   BKRowSet rst = cachedRowSets.get(sDBKey);
				   String sFilter = null;
				   // Each field=value pair is joined into one filter, starting from null: fields
				   // 'Acc,Ana' with values '5,2' give Acc=5 and Ana=2. The value list needs at
				   // least as many entries as the field list.
				   for(int i=0;i<asFilterFld.length;i++)
					   sFilter = UtilSQL.joinFilter(sFilter, asFilterFld[i]+"="+asFilterValue[i]);
				   
				   rst.setFilter(sFilter);
				   // More than one matching row means the key fields do not identify a single row,
				   // so nothing is changed and the error names the filter.
				   if(rst.bkSize()>1)
				       throw new RuntimeException("公式ERAF_SetValueInCachedData()出错,过滤条件不充分"+sFilter);
				   
				   // No match: a new row is appended and the key fields get the filter values, so
				   // the same filter finds it next time.
				   if(rst.bkSize()==0){
					   rst.bkInsertRow();
					   for(int i=0;i<asFilterFld.length;i++)
						   rst.bkUpdateObject(asFilterFld[i], asFilterValue[i]);
				   }
				   // Values change only in the cached row set in memory; the filter stays applied
				   // until the next reader of this key sets its own.
				   for(int i=0;i<asFld.length;i++)
					   rst.bkUpdateObject(asFld[i], asValue[i]);
				}
			}
		}
		mapFuncImpl.put("ERAF_SetValueInCachedData".toLowerCase(), new SetValueInCachedDataImpl());

		//期初余额表中,将当前科目的上级科目所在行设置为不显示
		class GLInitSetParentNoShownImpl extends UIFunctionImpl{
			public void eval( BillViewer ui, Object[] paras) throws Throwable{
				// paras[0] is the account field key, paras[1] the grid row of the current account,
				// paras[2] optionally whether that row is hidden too.
				String sAccount = VariantConvertor.toString(paras[0]);
				int curRow  = VariantConvertor.toInt(paras[1]);
				boolean bSetCurRowNoShown = (paras.length>2)?VariantConvertor.toBoolean(paras[2]):(false); // 是否设置当前行不显示

				//-获取当前行科目
				BillMetaField oAccountFld = ui.getMetaTable().MetaFields.Item(sAccount);
				// The account ID is read from the viewer's active row, not from the row given in
				// paras[1].
				int lAccountID = VariantConvertor.toInt(ui.getValue(oAccountFld));
				IDictionary dic = ui.getDictionary(oAccountFld);
				int lGrid = oAccountFld.GridIndex;
				
				if(bSetCurRowNoShown)
					ui.setRowNoShown(lGrid, curRow); //隐藏当前行
				
				//-然后循环,父科目隐藏
				int lOldActiveRow = ui.getActiveRow();
				// Climbs the account dictionary one parent at a time until the parent ID is not
				// positive, hiding the grid row of each ancestor.
				while(Integer.valueOf(dic.getParentID(lAccountID))>0){
					lAccountID = Integer.valueOf(dic.getParentID(lAccountID));
					// The upward scan is not restarted per ancestor: it continues from the row
					// where the previous ancestor was found, so each higher ancestor is found only
					// at or above that row. An ancestor with no such row leaves curRow at 0 and
					// later ancestors are not searched.
					for(;curRow>=1;curRow--){
						ui.setActiveRow(curRow);
						if(VariantConvertor.isEquals(lAccountID, ui.getValue(oAccountFld))){
							ui.setRowNoShown(lGrid, curRow);
							break;
						}
					}
				}
				
				// The caller's active row is restored before the summary row is handled.
				ui.setActiveRow(lOldActiveRow);
				
				//-最后一个合计空行,也要隐藏
				if(ui.getActiveGridRows()>=ui.getLastDataRow()+1)
				    ui.setRowNoShown(lGrid, ui.getLastDataRow()+1);
				
			}
		}
		mapFuncImpl.put("ERAF_GLInitSetParentNoShown".toLowerCase(), new GLInitSetParentNoShownImpl());
		
		// 根据ID获取顶层ID
		class GetDicTopIDImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] names the dictionary, paras[1] the starting ID.
				String itemKey = VariantConvertor.toString(paras[0]);
				int id = VariantConvertor.toInt(paras[1]);
				IDictionary dic= BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),itemKey);
				// Climbs while the parent is positive, so a top-level ID is returned unchanged; ID
				// 12 with parent 4 and grandparent 0 gives 4.
				while(Integer.valueOf(dic.getParentID(id))>0)
					id = Integer.valueOf(dic.getParentID(id));
				return id;
			}
		}
		mapFuncImpl.put("ERAF_GetDicTopID".toLowerCase(), new GetDicTopIDImpl());
		
		//查找字典中第一个明细节点的ID
		class GetDicFirstDetailIDImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is a field key of the current table; its dictionary, field filter and
				// match mask decide which nodes are visible to the search.
				String fldKey = VariantConvertor.toString(paras[0]);
				BillMetaField metaFld = ui.getMetaTable().MetaFields.Item(fldKey);
				IDictionary dic = ui.getDictionary(metaFld);
				IFilterData filter = dic.newFilter(ui.getDictFldFilter(metaFld));
				// The search starts at root ID 0 and yields 0 when no leaf passes the filter.
				return pFindDetailID(dic, 0, filter, metaFld.getItemMatchMask());
			}
			
			/**
			 * Depth-first search in child order: a leaf is returned at once; otherwise each child
			 * is searched in turn and the first positive result wins.
			 */
			private int pFindDetailID(IDictionary dic, int id,IFilterData filter,EnumItemMatchMask eItemMask){
				if(dic.getNodeType(id)==Dictionary.LEAF)
					return id;
				
				int lId = Integer.valueOf(dic.moveFirstChild(id, filter, eItemMask));
				// A non-positive first child ends this branch with 0.
				if(lId>0){
					do{
						int result = pFindDetailID(dic, lId,filter,eItemMask);
						if(result>0)
							return result;
						// Steps to the next sibling under the same filter and mask; the loop ends
						// once moveNext returns a negative value.
						lId=Integer.valueOf(dic.moveNext(lId, filter, eItemMask));
					}while(lId>=0);
				}
				
				return 0;
			}
		}
		mapFuncImpl.put("ERAF_GetDicFirstDetailID".toLowerCase(), new GetDicFirstDetailIDImpl());
		

        // Registers the shared NoImpl under the key passed here, so evaluating that key returns
        // true.
        noImpl.add("");

		
		//根据勾选,设置科目主表中的SD属性
		class SetAccAnaImpl extends UIFunctionImpl{
			public void eval( BillViewer ui, Object[] paras) throws Throwable{
			    // Arguments: the field key of the analysis ID column, the name and filter field
			    // keys, and a mode flag. Mode false rebuilds the account's Is* flags from the
			    // grid; mode true writes the grid rows into the SD analysis row set.
			    String IDFldKey  = VariantConvertor.toString(paras[0]);			    
				String anaNameFldKey   = VariantConvertor.toString(paras[1]);
				String anaFilterFldKey = VariantConvertor.toString(paras[2]);
				boolean bUpdateRst = VariantConvertor.toBoolean(paras[3]);
				
				// The account is the ID of the document being edited.
				int lAccID = VariantConvertor.toInt(ui.getValue("ID"));
				// Row set of SD analysis settings from ModAna, edited in place below.
				BKRowSet rstSDAna = ModAna.getSDAna(App.getEnv(ui));
				
				// The active grid and row are saved because both loops move them.
				int lOldGrid = ui.getActiveGrid();
				int lOldRow  = ui.getActiveRow();
				int lId ;
				// Mode false first clears the six named flags and IsSD0 to IsSD19 (last argument
				// 0), then deletes this account's rows from the SD row set, so afterwards only
				// analyses present in the grid are flagged.
				if(!bUpdateRst){
					ui.setValue("IsDepartment",false,false,0);
					ui.setValue("IsDealer",false,false,0);
					ui.setValue("IsItem",false,false,0);
					ui.setValue("IsEmployee",false,false,0);
					ui.setValue("IsMaterial",false,false,0);
					ui.setValue("IsWarehouse",false,false,0);
					for(int l=0;l<20;l++)
						ui.setValue("IsSD"+l,false,false,0);
					
					rstSDAna.setFilter("ID="+lAccID);
					if(rstSDAna.bkSize()>0){
						rstSDAna.bkBeforeFirst();
						while(rstSDAna.bkNext())
							rstSDAna.bkDeleteRow();
					}
				}
				
				// The grid is the one that holds the ID column.
				int gridindex = ui.getMetaTable().MetaFields.Item(IDFldKey).GridIndex;
				ui.setActiveGrid(gridindex);
				int iFirst = ui.getFirstDataRow();
				if(bUpdateRst){
					// The loop bound comes from the row set behind the grid, offset by the first
					// data row, so one grid row is visited per record of that row set.
					for(int l=iFirst;l<ui.getBillDoc().getRst(ui.getMetaTable().GetTableIndexByGridIndex(gridindex)).bkSize()+iFirst;l++){
						ui.setActiveRow(l);
						lId = VariantConvertor.toInt(ui.getValue(IDFldKey));
						pUpdateSDAna(rstSDAna, lAccID, lId, VariantConvertor.toString(ui.getValue(anaNameFldKey)), VariantConvertor.toString(ui.getValue(anaFilterFldKey)));
					}
				}else{
					for(int l=iFirst;l<=ui.getLastDataRow();l++){
						ui.setActiveRow(l);
						lId = VariantConvertor.toInt(ui.getValue(IDFldKey));
						// IDs 1 to 6 set the fixed flags with last argument 1: 1 IsDealer, 2
						// IsItem, 3 IsMaterial, 4 IsWarehouse, 5 IsDepartment, 6 IsEmployee.
						if(lId==1)
							ui.setValue("IsDealer",false,false,1);
						if(lId==2)
							ui.setValue("IsItem",false,false,1);
						if(lId==3)
							ui.setValue("IsMaterial",false,false,1);
						if(lId==4)
							ui.setValue("IsWarehouse",false,false,1);
						if(lId==5)
							ui.setValue("IsDepartment",false,false,1);
						if(lId==6)
							ui.setValue("IsEmployee",false,false,1);
						
						// Three SD ranges map onto IsSD0 to IsSD19: 10001-10005 to 0-4,
						// 10101-10105 to 5-9 and 10501-10510 to 10-19. For example 10103 gives
						// (10103-10100)+4 = 7, so IsSD7, and 10510 gives 10+9 = 19.
						if(lId>=10001 && lId<=10005)
							ui.setValue("IsSD"+((lId-10000)-1),false,false,1);
						if(lId>=10101 && lId<=10105)
							ui.setValue("IsSD"+((lId-10100)+4),false,false,1);
						if(lId>=10501 && lId<=10510)
							ui.setValue("IsSD"+((lId-10500)+9),false,false,1);
					}
				}
				// The grid and row active before the call are restored.
				ui.setActiveGrid(lOldGrid);
				ui.setActiveRow(lOldRow);
			}
			
			/**
			 * Upserts one SD row keyed by account and analysis ID; an account ID of 0 or less is
			 * skipped.
			 */
			private void pUpdateSDAna(BKRowSet rstSDAna, int lAccID, int lAnaID, String sAnaName, String sAnaFilter) throws SQLException{
				if(lAccID<=0)
					return;
				
				rstSDAna.setFilter("ID="+lAccID+" and Ana="+lAnaID);
				// A missing pair is appended with its key columns set, so the name and filter
				// writes below always land on the matching row.
				if(rstSDAna.bkSize()==0){
					rstSDAna.bkInsertRow();
					rstSDAna.bkUpdateInt("ID",lAccID);
					rstSDAna.bkUpdateInt("Ana", lAnaID);
				}
				rstSDAna.bkUpdateString("AnaName", sAnaName);
				rstSDAna.bkUpdateString("AnaFilter", sAnaFilter);
			}
		}
		mapFuncImpl.put("ERAF_SetAccAna".toLowerCase(), new SetAccAnaImpl());
		
		//检验上级字典的字段值是否一致
		class  CheckDicSameImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				Env env = App.getEnv(ui);
				// paras[0] is the field whose value must agree with every ancestor record.
				String fldKey = VariantConvertor.toString(paras[0]);
				BillMetaLinkedTable metaTable = ui.getMetaTable();
				BillMetaField metaFld = metaTable.MetaFields.Item(fldKey);
				
			    String sCode    = VariantConvertor.toString(ui.getValue("Code"));
				String sTblName = metaTable.getTableName(1);
				
				// Only dictionaries without a ParentID column are checked; their hierarchy comes
				// from code prefixes, so ancestors are the records whose code is a proper prefix
				// of this one.
				if(!metaTable.getDicHasParentID()){
					String sSQL;
					String sModify = "";
					
					// Row set 1, positioned on its first row, holds the record being edited.
					BKRowSet rst = ui.getBillDoc().getRst(1);
					rst.setBookMark(BKBookmark.valueOf(1));
					// For an existing record its own ID is excluded from the query.
					if(!rst.isAddnew())
						sModify = " and ID!="+rst.bkGetInt("ID");
					
					boolean hasCorpID = false;
					RefParameter<Integer> refLocation = new RefParameter<Integer>();
					// The corporation filter is added only when the corpID column exists and lives
					// in table location 1.
					if(metaTable != null && metaTable.MetaFields.dbColumnExist("corpID", refLocation) && refLocation.getValue() == 1) {//指定字典表有这一个字段,且字段是在主表中
						hasCorpID = true;
					}
					
					// 代码中的单引号需转义后才能放入SQL
					String sCodeSql = sCode.replace("'", "''");
					String sLeftSql = "";
					// Builds the prefix test per database: Oracle uses SubStr and length, SQL
					// Server and Sybase left and len, all others left and length. The length bound
					// keeps the record itself and longer codes out, so code '10203' matches
					// ancestors '1' and '102'.
					if(env.getDBType() == EnumDBType.edbtOracle_V) {
						sLeftSql = "SubStr('%s',1,length(code)) and length(code)<" + sCode.length();
					} else if(env.getDBType() == EnumDBType.edbtSQLServer_V || env.getDBType() == EnumDBType.edbtSybase_V) {
						sLeftSql = "left('%s',len(code)) and len(code)<" + sCode.length();
					} else {
						sLeftSql = "left('%s',length(code)) and length(code)<" + sCode.length();
					}
					if(hasCorpID) {
						// Placeholders in order: column, table, code for the '<' bound, code
						// inside the prefix function, then the self-exclusion. Rows come back
						// ordered by code.
						sSQL = String.format("select %s from %s where code<'%s' and code="+sLeftSql+" and id>0 and tleft>0 %s and corpID="+env.getCorpID()+" order by code",
								metaFld.DBColumnName,sTblName,sCodeSql,sCodeSql,sModify);
					} else {
						sSQL = String.format("select %s from %s where code<'%s' and code="+sLeftSql+" and id>0 and tleft>0 %s order by code",
								metaFld.DBColumnName,sTblName,sCodeSql,sCodeSql,sModify);
					}
					BKRowSet rst1 = BillMidLib.MBillContext_DBQuery(sSQL,env);
					rst1.bkBeforeFirst();
					// Every ancestor must hold the same value as the current record; the first
					// difference raises a BKError naming the field's caption.
					while(rst1.bkNext()){
						if(!VariantConvertor.isEquals(rst1.bkGetObject(1), ui.getValue(metaFld))){
							throw new BKError(metaFld.Caption+"不一致");
						}
					}
				}
				
				// Also true for dictionaries with a ParentID column, where nothing is checked.
				return true;
			}
		}
		mapFuncImpl.put("ERAF_CheckDicSame".toLowerCase(),new  CheckDicSameImpl());
		
		//检测多行之间数据是否唯一
		class   CheckRowSameImpl  implements IUIFunctionImpl{
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable{
				// paras[0] is the field whose values must be unique across the rows of its table.
				String fldKey    = VariantConvertor.toString(paras[0]);
				BillMetaLinkedTable metaTable = ui.getMetaTable();
				BillMetaField metaFld = metaTable.MetaFields.ItemNotNull(fldKey);
				
				BKRowSet rst = ui.getBillDoc().getRst(metaFld.getDBLocation());
				// An empty table is trivially unique.
				if(0==rst.bkSize())
					return true;
				// The row set's filter and position are saved here and restored after the
				// filtering below.
				String  sRstStatus = rst.getRowSetStatus();
				
				//查找行位置字段
				BillMetaField rownoFld = null;
				// Looks for the row-number field on the same grid; it only serves to name
				// duplicate rows in the message.
				for (BillMetaField fld:metaTable.MetaFields.values())
					if((fld.GridIndex==metaFld.GridIndex)&&(fld.FieldType == EBillFieldType.ebftRowNo)){
						rownoFld = fld;
						break;
					}

				rst.bkBeforeFirst();
				// Reads every value of the column into v[0] before any filter is applied.
				Object[][] v = rst.getRows(null,BKBookmark.adBookmarkFirst,metaFld.DBColumnName);
				Object[] avID = v[0];
				String sRow  = "";
				
				for(int l=0;l<avID.length;l++){
					// Filtering on each value, converted to int, counts the rows sharing it; the
					// first value found more than once stops the loop. Values 7, 3, 7 in rows 1 to
					// 3 give '1,3'.
					rst.setFilter(metaFld.DBColumnName+"="+VariantConvertor.toInt(avID[l]));
					if(rst.bkSize()>1){
						rst.bkBeforeFirst();
						while (rst.bkNext())
							if(rownoFld!=null)
								sRow += ","+rst.bkGetInt(rownoFld.DBColumnName);
							else{
								// Without a row-number field the bookmark index identifies the
								// row.
								sRow += ","+rst.getBookMark().getI();
							}
						sRow = sRow.substring(1);
						break;
					}
				}
				
				// Restored before any error is raised so the grid keeps its filter and position.
				rst.setRowSetStatus(sRstStatus);
				if(sRow.length()>0) 
					throw new BKError(sRow+App.t("行数据重复,请重新设置"));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_CheckRowSame".toLowerCase(), new  CheckRowSameImpl());

		
		class GetAnaImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable
			{
				// Returns ModAna's analysis data for this Env.
				return ModAna.getAna(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("ERAF_GetAna".toLowerCase(), new GetAnaImpl());

		
		class MoveIDImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable
			{
			
				// paras[0] is the move type, paras[1] the ID list, paras[2] the current ID,
				// default 0.
				int  lType = VariantConvertor.toInt(paras[0]);
				int ids[] = BillHelper.getIntArrayFromStr(VariantConvertor.toString(paras[1]));
				// An empty list gives 0 whatever the type.
				if(ids.length==0)
					return 0;
				
				int curId = 0;
				if(paras.length>2)
					curId = VariantConvertor.toInt(paras[2]);
				// Types: 0 first, 3 last, 1 previous, 2 next. With ids 5,8,12 and current 8, type
				// 1 gives 5 and type 2 gives 12; an ID not in the list gives 5 for type 1 and 12
				// for type 2; at either end the same end ID comes back.
				switch(lType){
				case 0 : return ids[0];
				case 3 : return ids[ids. length-1];
				case 1 : 
						int lIdx = UtilArray.indexOf(ids, curId);
						if(lIdx<=0)
							return ids[0];
						else
							return ids[lIdx-1];
				case 2 :
						int idx = UtilArray.indexOf(ids, curId);
						if(idx<0)
							return ids[ids.length-1];
						else 
							if(idx<ids.length-1)
								return ids[idx+1];
							else
								return ids[ids.length-1];
						
				}
				// Any other type code is rejected.
				throw new RuntimeException("不可能的类型"+lType);
			}
		}
		// Registered with a literal lowercase key, which the lowercasing lookup still finds.
		mapFuncImpl.put("moveid", new MoveIDImpl());

		//删除期间
		class  ERAF_PeriodRemoveImpl  implements IUIFunctionImpl {
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable{
				
				// paras[0] is the grid index handed to periodDelete.
				int nGrid = VariantConvertor.toInt(paras[0]);
				ModPeriod.getInstance(App.getEnv(ui)).periodDelete(nGrid,ui);
				return true;
			}
		}
		mapFuncImpl.put("ERAF_PeriodRemove".toLowerCase(),new ERAF_PeriodRemoveImpl());
		
		class  SetCashRstImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				// Delegates to ModCash with the viewer only.
				ModCash.SetCashRst(ui);
			}
		}
		mapFuncImpl.put("SetCashRst".toLowerCase(), new SetCashRstImpl());
		
		//刷新工资项目
		class ERAF_RefreshWageItemImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				// Arguments go straight to ModWageItem; the wage formulas below differ only in
				// which ModWageItem method they call and whether they pass the viewer, the Env or
				// just the arguments.
				ModWageItem.RefreshWageItem(ui,paras);
			}
		}
		mapFuncImpl.put("ERAF_RefreshWageItem".toLowerCase(), new ERAF_RefreshWageItemImpl());

		class ERAF_GetUseWageItemImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetUseWageItem(ui);
			}
		}
		mapFuncImpl.put("ERAF_GetUseWageItem".toLowerCase(), new ERAF_GetUseWageItemImpl());
		
		class SetWageItemPositionImpl extends UIFunctionImpl {
			public void eval( BillViewer ui,Object[] paras) throws Throwable{
				ModWageItem.SetWageItemPosition(ui);
			}
		}
		mapFuncImpl.put("SetWageItemPosition".toLowerCase(), new SetWageItemPositionImpl());
		
		//通过名字和类型获取对应工资项目ID
		class GetWageItemIDBYCodeImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Only the argument array is passed; no viewer or Env.
				return ModWageItem.GetWageItemIDBYCode(paras);
			}
		}
		mapFuncImpl.put("GetWageItemIDBYCode".toLowerCase(), new GetWageItemIDBYCodeImpl());
		//通过ID和类型获取工资项目对应的Code值
		class ERAF_GetWageItemCodeImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetWageItemCode(App.getEnv(ui), paras);
			}
		}
		mapFuncImpl.put("ERAF_GetWageItemCode".toLowerCase(), new ERAF_GetWageItemCodeImpl());
		
		//执行工资项目取值触发
		class WageItemValueTriggerImpl extends UIFunctionImpl{
			public void eval( BillViewer ui,Object[] paras) throws Throwable{
				ModWageItem.RunWageItemValueTrigger(ui, paras);
			}
		}
		mapFuncImpl.put("WageItemValueTrigger".toLowerCase(), new WageItemValueTriggerImpl());		
		
		//获取生成凭证用的工资项目
		class GetGenVchWageItemImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetGenVchWageItem(ui, paras);
			}
		}
		mapFuncImpl.put("GetGenVchWageItem".toLowerCase(), new GetGenVchWageItemImpl());	

		//在明细单上,获取个人所得税的 税率
		class GetWageTaxTaxRateImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				// getTWageTaxRate returns an Object; only a TWageTaxRate yields a rate, anything
				// else, including null, gives 0.
				Object taxRate = ModWageItem.getTWageTaxRate(ui, paras);
				if(taxRate!=null && taxRate instanceof TWageTaxRate)
				{
					return ((TWageTaxRate)taxRate).TaxRate;
				}
				return 0;
			}
		}
		mapFuncImpl.put("GetWageTaxTaxRate".toLowerCase(), new GetWageTaxTaxRateImpl());

		//在明细单上,获取个人所得税的 速算扣除数
		class GetWageTaxFastCalculateDeductImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				// Same lookup as GetWageTaxTaxRate, returning the quick deduction field instead.
				Object taxRate = ModWageItem.getTWageTaxRate(ui, paras);
				if(taxRate!=null && taxRate instanceof TWageTaxRate)
				{
					return ((TWageTaxRate)taxRate).FastCalculateDeduct;
				}
				return 0;
			}
		}
		mapFuncImpl.put("GetWageTaxFastCalculateDeduct".toLowerCase(), new GetWageTaxFastCalculateDeductImpl());
		//在明细单上,获取个人所得税的 最小金额
		class GetWageTaxMinNumImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				// Same lookup, returning MinNum, or 0 when no bracket object comes back.
				Object taxRate = ModWageItem.getTWageTaxRate(ui, paras);
				if(taxRate!=null && taxRate instanceof TWageTaxRate)
				{
					return ((TWageTaxRate)taxRate).MinNum;
				}
				return 0;
			}
		}
		mapFuncImpl.put("GetWageTaxMinNum".toLowerCase(), new GetWageTaxMinNumImpl());
		
		class GetWageTaxImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetWageTax(ui, paras);				
			}
		}
		mapFuncImpl.put("GetWageTax".toLowerCase(), new GetWageTaxImpl());
		
		class GotoPreviousImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				// A new helper bound to this UIFormula is created per call, so no navigation state
				// is kept between calls.
				UI_GotoPreviousOrNextDealDataChange dataChange = new UI_GotoPreviousOrNextDealDataChange(UIFormula.this);
				dataChange.gotoPrevious(ui);
				return true;
			}
		}
		mapFuncImpl.put("GotoPrevious".toLowerCase(), new GotoPreviousImpl());
		
		class GotoNextImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				UI_GotoPreviousOrNextDealDataChange dataChange = new UI_GotoPreviousOrNextDealDataChange(UIFormula.this);
				dataChange.gotoNext(ui);
				return true;				
			}
		}
		mapFuncImpl.put("GotoNext".toLowerCase(), new GotoNextImpl());

		class GetWageItemByYearImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetWageItemByYear(ui, paras);
			}
		}
		mapFuncImpl.put("GetWageItemByYear".toLowerCase(), new GetWageItemByYearImpl());

		class GetWageItemByPeriodImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetWageItemByPeriod(ui, paras);
			}
		}
		mapFuncImpl.put("GetWageItemByPeriod".toLowerCase(), new GetWageItemByPeriodImpl());
		
		class RefreshWageTaxRateImpl  extends UIFunctionImpl  {
			public void eval( BillViewer ui,Object[] paras) throws Throwable{
				// Reloads the tax rate table for this Env; no arguments are read.
				ModWageItem.RefreshWageTaxRate(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("RefreshWageTaxRate".toLowerCase(), new RefreshWageTaxRateImpl());

		//根据源字段值改变单元格类型
		class ERAF_DiskChangeCellTypeImpl extends UIFunctionImpl {
			public void eval( BillViewer ui,Object[] paras) throws Throwable{
				ModWageItem.DiskChangeCellTypeBySrcFieldValue(ui, paras);
			}
		}
		mapFuncImpl.put("ERAF_DiskChangeCellType".toLowerCase(), new ERAF_DiskChangeCellTypeImpl());
		
		class ERA_GenWageInfoImpl extends UIFunctionImpl{
			public void eval(BillViewer ui,Object[] paras) throws Throwable{
				// Arguments: an ID, the period as text and the output path.
				int lId = VariantConvertor.toInt(paras[0]);
				String sPeriod = VariantConvertor.toString(paras[1]);
				String sPath   = VariantConvertor.toString(paras[2]);
				ModWageItem.GenWageInfo(App.getEnv(ui),lId,sPeriod,sPath);
			}
		}
		mapFuncImpl.put("ERA_GenWageInfo".toLowerCase(), new ERA_GenWageInfoImpl());
		
		//导出专向磁盘
		class GenWageInfoImpl extends UIFunctionImpl{
			public void eval( BillViewer ui,Object[] paras) throws Throwable{
				// Arguments: disk type, period, path and an extra where clause; the period is read
				// as an int and passed on as its decimal text.
				int nDiskType = VariantConvertor.toInt(paras[0]);
				int nPeriod = VariantConvertor.toInt(paras[1]);
				String sPath = VariantConvertor.toString(paras[2]);
				//额外的过滤条件
				String sExtWhereClause = VariantConvertor.toString(paras[3]);
				ModWageItem.GenWageInfoExt(App.getEnv(ui),nDiskType,""+nPeriod,sPath,sExtWhereClause);
			}
		}
		mapFuncImpl.put("GenWageInfo".toLowerCase(), new GenWageInfoImpl());
		
		
		//根据列位置获取工资项目
		class GetWageItemColByLocationIndexImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetWageItemColByLocationIndex(ui,paras);
			}
		}
		mapFuncImpl.put("GetWageItemColByLocationIndex".toLowerCase(), new GetWageItemColByLocationIndexImpl());
		
		//工资条打印
		class  WageStripPrintImpl extends UIFunctionImpl{
			public void eval( BillViewer ui,Object[] paras) throws Throwable{
				// Grid index, the key of the first printed field and the title row are passed to
				// ModWageItem.
				int lGridIndex = VariantConvertor.toInt(paras[0]);
				String sStartField  = VariantConvertor.toString(paras[1]);
				int lTitleRow  = VariantConvertor.toInt(paras[2]);
				ModWageItem.WageStripPrint(ui, lGridIndex, sStartField, lTitleRow);
			}
		}
		mapFuncImpl.put("WageStripPrint".toLowerCase(),new WageStripPrintImpl());
		
		
		class ERAF_IsNewPeriodImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the period ID.
				return ModPeriod.getInstance(App.getEnv(ui)).isNewPeriod(VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("ERAF_IsNewPeriod".toLowerCase(), new ERAF_IsNewPeriodImpl());
		
		class ERAF_GetPreviousPeriodIdImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModPeriod.getInstance(App.getEnv(ui)).getPreviousPeriodID( VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("ERAF_GetPreviousPeriodId".toLowerCase(), new ERAF_GetPreviousPeriodIdImpl());
		
		class ERAF_GetFirstPeriodIDByYearImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModPeriod.getInstance(App.getEnv(ui)).GetFirstPeriodIDByYear( VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("ERAF_GetFirstPeriodIDByYear".toLowerCase(),new ERAF_GetFirstPeriodIDByYearImpl());
		
		class ERAF_GetLastPeriodIDByYearImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModPeriod.getInstance(App.getEnv(ui)).GetLastPeriodIDByYear( VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("ERAF_GetLastPeriodIDByYear".toLowerCase(), new ERAF_GetLastPeriodIDByYearImpl());

		
		class  VchShowNoImpl  implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
				// Builds a text report: for each voucher type its name and numbering summary for
				// the period, then the total-number summary.
				String sDes = "";
				Env env = App.getEnv(ui);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env,"VoucherType");
				// blurQuery with '%' on CODE lists every voucher type ID; the -1 entry is skipped.
				ArrayList<Integer> allID = dic.blurQuery("%", "CODE", true);
				int lPeriodID = VariantConvertor.toInt(paras[0]);
				int id;
				for(Integer integer:allID){
					id = integer;
					if(id!=-1)
						sDes += dic.getFieldValue(id, "Name")+":\n"+pGetOneVchTypeNo(App.getEnv(ui), lPeriodID, id)+"\n";
				}
				// The total-number header is appended before pGetVchTotalNoInfor adds its lines.
				sDes = pGetVchTotalNoInfor(sDes+"凭证总号信息： "+"\n", lPeriodID,env);
				return sDes;
			}
		}
		mapFuncImpl.put("VchShowNo".toLowerCase(),new VchShowNoImpl());
		
		//检测现金与银行业务类型过帐的是否为银行业务类型
		class VoucherTypeCheckImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Three strings: dictionary key and two ';' lists of voucher type IDs, checked by
				// pVoucherTypeCheck.
				return pVoucherTypeCheck(ui,VariantConvertor.toString(paras[0]),
								   VariantConvertor.toString(paras[1]),
								   VariantConvertor.toString(paras[2]));
			}
		}
		mapFuncImpl.put("VoucherTypeCheck".toLowerCase(),new VoucherTypeCheckImpl());
		
		//检测现金与银行业务类型过帐的模式
		class VoucherModeCheckImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the field holding the voucher type check template ID.
				return pVoucherModeCheck(ui,VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("VoucherModeCheck".toLowerCase(),new VoucherModeCheckImpl());
		
		//科目级次变动,辅助属性变动提示
		class BalCheckImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the current period ID for the balance limit check.
				return pBalCheck(ui,VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("BalCheck".toLowerCase(),new BalCheckImpl());
		
		class BalCheck4YEControlImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the current period ID; the rows checked are the control settings of
				// the current document.
				return pBalCheck4YEControl(ui,VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("BalCheck4YEControl".toLowerCase(),new BalCheck4YEControlImpl());
		
		class UIYEControlImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the current period ID; violations are only reported, the result is
				// always true.
				return pUIYEControl(ui,VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("UIYEControl".toLowerCase(),new UIYEControlImpl());
		
		// 计算分类小计
		class ERAF_BalanceCalcSubTotalImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			    // Two field names and a flag, passed through to ModGLInitialize.
			    return ModGLInitialize.BalanceCalcSubTotal(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]),VariantConvertor.toBoolean(paras[2]));
			}
		}
		mapFuncImpl.put("ERAF_BalanceCalcSubTotal".toLowerCase(),new ERAF_BalanceCalcSubTotalImpl());
		
		//获得期末日期
		class ERAF_GetEndDateByPeriodIdImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// false selects the end date of the period.
				return  ModPeriod.getInstance(App.getEnv(ui)).GetDateByPeriodId(VariantConvertor.toInt(paras[0]),false);
			}
		}
		mapFuncImpl.put("ERAF_GetEndDateByPeriodId".toLowerCase(),new ERAF_GetEndDateByPeriodIdImpl());
		
		//通过公式获得单据表头表名称
		class ERAF_GetHeadTableNameImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Resolves the head table index of the current document's meta table and returns
				// that table's name.
				int lHeadTableIndex = ui.getBillDoc().getMetaTable().pHeadTableIndex();
				return ui.getBillDoc().getMetaTable().TableName(lHeadTableIndex);
			}
		}
		mapFuncImpl.put("ERAF_GetHeadTableName".toLowerCase(),new ERAF_GetHeadTableNameImpl());
		
		//根据单据业务类型获取表头表
		class ERAF_GetHTableNameByBillTypeIDImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				// paras[0] is the business bill type ID.
				return CGV.GetHTableNameByBillTypeID(VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("ERAF_GetHTableNameByBillTypeID".toLowerCase(),new ERAF_GetHTableNameByBillTypeIDImpl());

		//生成默认凭证的接口
		class ERAF_GenVchDefaultImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				// A new CGenVoucher is created per call and all arguments are forwarded.
				return CGV.GenDefaultVch(ui,paras);
			}
		}
		mapFuncImpl.put("ERAF_GenVchDefault".toLowerCase(),new ERAF_GenVchDefaultImpl());
		//固定资产合并生成凭证
		class ERAF_FAMergeGenVoucherImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// FAMergeGenVoucher takes no Env at construction; everything comes from the viewer
				// and the arguments.
				FAMergeGenVoucher FGV= new FAMergeGenVoucher();
				return  FGV.FAGenVoucher(ui,paras);
			}
		}
		mapFuncImpl.put("ERAF_FAMergeGenVoucher".toLowerCase(),new ERAF_FAMergeGenVoucherImpl());
		class ERAF_LoadVchModelImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				// paras[0] is an int and paras[1] a string handed to CmbLoadVchModel.
				return  CGV.CmbLoadVchModel(ui,VariantConvertor.toInt(paras[0]),VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("ERAF_LoadVchModel".toLowerCase(),new ERAF_LoadVchModelImpl());
		//批量生成凭证的公式接口
		class ERAF_GenVchPatchImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV= new CGenVoucher(App.getEnv(ui));
				// Optional arguments override these defaults: paras[4] progress bar key
				// 'ProgressBar', paras[5] merge debit true, paras[6] merge credit true, paras[7]
				// merge resume false, paras[8] order by true. A blank paras[4] keeps the default
				// key.
				String sProgressBarKey = "ProgressBar";
				boolean IsMergeVchD = true;
				boolean IsMergeVchC = true;
				boolean IsMergeResume = false;
				boolean isNeedOrderBy = true;
				
				if(paras.length>4 && !StringUtil.isBlankOrNull(paras[4]))
				   sProgressBarKey = paras[4].toString();
				
				if(paras.length>5)
					IsMergeVchD = VariantConvertor.toBoolean(paras[5]);
				
				if(paras.length>6)
					IsMergeVchC = VariantConvertor.toBoolean(paras[6]);
				
				if(paras.length>7)
					IsMergeResume= VariantConvertor.toBoolean(paras[7]);
				
				if(paras.length>8)
					isNeedOrderBy= VariantConvertor.toBoolean(paras[8]);

				// paras[0] to paras[3] are required: a string followed by three ints.
				return CGV.GenVchPatch(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toInt(paras[1]),
						               VariantConvertor.toInt(paras[2]),VariantConvertor.toInt(paras[3]),sProgressBarKey,IsMergeVchD,IsMergeVchC,IsMergeResume,isNeedOrderBy);
			}
		}
		mapFuncImpl.put("ERAF_GenVchPatch".toLowerCase(),new ERAF_GenVchPatchImpl());
		
		//获取已经生成凭证数量
		class ERAF_HasGenVchCountImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				// Returns CGenVoucher's count for the viewer's document.
				return CGV.GetVchCount(ui);
			}
		}
		mapFuncImpl.put("ERAF_HasGenVchCount".toLowerCase(),new ERAF_HasGenVchCountImpl());
		class ERAF_VchReviewImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				CGV.VchReview(ui);
				// Always true once the CGenVoucher call returns.
				return true;
			}
		}
		mapFuncImpl.put("ERAF_VchReview".toLowerCase(),new ERAF_VchReviewImpl());
		/**
		 * 调用ModFormula方法
		 */
		class ERAF_TotalRealTaxMoneyImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// ModFormula calculations receive the viewer and the raw argument array.
				return ModFormula.GetTotalRealTaxMoney(ui, paras);
			}
		}
		mapFuncImpl.put("ERAF_TotalRealTaxMoney".toLowerCase(), new ERAF_TotalRealTaxMoneyImpl());
		
		class ERAF_YYIndustrySumMoneyImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModFormula.GetYYIndustrySumMoney(ui, paras);
			}
		}
		mapFuncImpl.put("ERAF_YYIndustrySumMoney".toLowerCase(), new ERAF_YYIndustrySumMoneyImpl());
	    
	    class ERAF_GetValueByIndexFromStringImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		String sr ="";
				// Needs at least the index, the text and the separator; otherwise the result is
				// empty.
				if(paras.length>=3){
					// paras[3], when present and not blank, is the fallback returned for an index
					// out of range or not numeric.
					sr = (paras.length>3)?((StringUtil.isBlankOrStrNull(paras[3]))?(""):(paras[3].toString())):("");
					String[] aPara = StringUtil.splitHasNVL(paras[1].toString(), paras[2].toString());
				    // The index is 1-based: with text 'a;b;c' and separator ';', index 2 gives 'b'
				    // while 0 or 4 gives the fallback.
				    if(StringUtil.isNumeric(paras[0])){
				    	int iIndex = VariantConvertor.toInt(paras[0]);
				    	if(aPara.length >= iIndex && iIndex>0)
				    	   sr = aPara[iIndex-1];
				    }
				}
				return sr;
			}
		}
	    mapFuncImpl.put("ERAF_GetValueByIndexFromString".toLowerCase(), new ERAF_GetValueByIndexFromStringImpl());
	    
	    class YEImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		//以下用来修正默认参数
				RefParameter<Integer> iYear=new RefParameter<Integer>();
				RefParameter<Integer> iMonth=new RefParameter<Integer>();
				ArrayList<Object> aparas = null;
				int iLength = paras.length;
				// ResetParas fills year and month only when the second argument is -1; otherwise
				// both stay null and the arguments pass unchanged.
				ResetParas(ui, paras, iYear, iMonth);
				if((iYear.getValue() != null) && (iMonth.getValue() != null)){
					aparas = new ArrayList<Object>();
					// Rebuilds the argument list with the computed month at position 1 and year at
					// position 2, copying other positions; a two-argument call gets the year
					// appended. With current period text '202403', ('1001', -1) becomes ('1001',
					// 2, 2024).
					for(int i=0; i<iLength; i++){
						if(i==1)
							aparas.add(iMonth.getValue());
						else if(i==2)
							aparas.add(iYear.getValue());
						else
							aparas.add(paras[i]);
					}
					if(iLength<3)
						aparas.add(iYear.getValue());
					paras = aparas.toArray(new Object[aparas.size()]);
				}
				
				return ModFormula.YE(ui,paras);
			}
	    	/**
	    	 * 第二个参数为-1时,按当前期间计算上一期的年和月
	    	 */
	    	private void ResetParas(BillViewer ui,Object[] paras,RefParameter<Integer> iYear,RefParameter<Integer> iMonth) throws Throwable{
	    		Env env = App.getEnv(ui);
	    		int length = paras.length;
				Integer iTYear = null;
				Integer iTMonth = null;	
				// Only a numeric second argument equal to -1 triggers the previous-month rule.
				if((length>=2 ) && (StringUtil.isNumeric(paras[1]))){
					int iPara2 = VariantConvertor.toInt(paras[1]);
					if ( (iPara2 == -1 ) )
					{
						String sValue 	= null;
						String sYear   	= null;
						String sMonth   = null;
						sValue = ModFormula.GetPeriod(ui);
						// The current period text must be six characters, year followed by month.
						if(sValue.length() == 6)
						{
							int iCurPID =0;
							int lPeriodID=0;
							try {
								// If the start period cannot be read the failure is printed and
								// the start stays 0.
								lPeriodID = VariantConvertor.toInt(UIFormula.getSysInfo(env, "StartPeriodID"));
							} catch (Throwable e) {
								e.printStackTrace();
							}
							sYear = sValue.substring(0, 4);
							sMonth = sValue.substring(4);
							iCurPID = VariantConvertor.toInt(sValue);
							//年或月不合法
							if((!StringUtil.isNumeric(sYear)) || (!StringUtil.isNumeric(sMonth)))
								sYear=sMonth=null;
							else{
								// January moves to December of the previous year only when the
								// current period is after the start period; otherwise the month is
								// decremented. So '202401' after the start gives 2023 and 12,
								// '202405' gives 2024 and 4, and '202401' not after the start
								// gives month 0.
								iTYear= VariantConvertor.toInt(sYear);	
								iTMonth = VariantConvertor.toInt(sMonth);
								if((iTMonth ==1) && (iCurPID>lPeriodID)){
									iTMonth = 12;
									iTYear--;
								}
								else
									iTMonth--;
							}
						}
					}
				}	
				iYear.setValue(iTYear);	
				iMonth.setValue(iTMonth);
	    	}	
	    }
	    mapFuncImpl.put("YE".toLowerCase(), new YEImpl());
	    
	    // From here each entry forwards the viewer and the unchanged argument array to the
	    // ModFormula function of the same name; unlike YE none of them rewrite a -1 month
	    // argument.
	    class SLYEImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{

				return ModFormula.SLYE(ui,paras);
				
	    	}
	    }
	    mapFuncImpl.put("SLYE".toLowerCase(), new SLYEImpl());
	    
	    class YEJImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{

				return ModFormula.YEJ(ui,paras);
				
	    	}
	    }
	    mapFuncImpl.put("YEJ".toLowerCase(), new YEJImpl());
	    
	    class YEDImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{

				return ModFormula.YED(ui,paras);
				
	    	}
	    }
	    mapFuncImpl.put("YED".toLowerCase(), new YEDImpl());
	    
	    class SLYEJImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLYEJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLYEJ".toLowerCase(), new SLYEJImpl());
	    
	    class SLYEDImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLYED(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLYED".toLowerCase(), new SLYEDImpl());
	    
	    class FLJImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.FLJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("FLJ".toLowerCase(), new FLJImpl());
	    
	    class FLDImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.FLD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("FLD".toLowerCase(), new FLDImpl());
	    
	    class SLFLJImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLFLJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLFLJ".toLowerCase(), new SLFLJImpl());
	    
	    class SLFLDImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLFLD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLFLD".toLowerCase(), new SLFLDImpl());
	    
	    class  FSJImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.FSJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("FSJ".toLowerCase(), new FSJImpl());
	    
	    class FSDImpl implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.FSD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("FSD".toLowerCase(), new FSDImpl());
	    
	    class LBFSJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.LBFSJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("LBFSJ".toLowerCase(), new LBFSJImpl());
	    
	    class LBFSDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.LBFSD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("LBFSD".toLowerCase(), new LBFSDImpl());
	    
	    class SLFSJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLFSJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLFSJ".toLowerCase(), new SLFSJImpl());
	    
	    class SLFSDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLFSD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLFSD".toLowerCase(), new SLFSDImpl());
	    
	    class LJJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.LJJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("LJJ".toLowerCase(), new LJJImpl());
	    
	    class LJDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.LJD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("LJD".toLowerCase(), new LJDImpl());

	    class SLLJJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLLJJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLLJJ".toLowerCase(), new SLLJJImpl());
	    
	    class SLLJDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLLJD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLLJD".toLowerCase(), new SLLJDImpl());
	    
	    class  KNLJJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.KNLJJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("KNLJJ".toLowerCase(), new KNLJJImpl());
	    
	    class KNLJDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.KNLJD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("KNLJD".toLowerCase(), new KNLJDImpl());
	    
	    class SLKNLJJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLKNLJJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLKNLJJ".toLowerCase(), new SLKNLJJImpl());
	    
	    class SLKNLJDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SLKNLJD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SLKNLJD".toLowerCase(), new SLKNLJDImpl());
	    
	    class SYFSJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SYFSJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SYFSJ".toLowerCase(), new SYFSJImpl());
	    
	    class SYFSDImpl   implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SYFSD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SYFSD".toLowerCase(), new SYFSDImpl());
	    
	    class SYLJJImpl   implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SYLJJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SYLJJ".toLowerCase(), new SYLJJImpl());
	    
	    class SYLJDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.SYLJD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("SYLJD".toLowerCase(), new SYLJDImpl());
	    
	    class WYEImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WYE(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WYE".toLowerCase(), new WYEImpl());
	    
	    class WYEJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WYEJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WYEJ".toLowerCase(), new WYEJImpl());
	    
	    class WYEDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WYED(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WYED".toLowerCase(), new WYEDImpl());
	    
	    class WFSJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WFSJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WFSJ".toLowerCase(), new WFSJImpl());
	    
	    class WFSDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WFSD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WFSD".toLowerCase(), new WFSDImpl());
	    
	    class WLJJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WLJJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WLJJ".toLowerCase(), new WLJJImpl());
	    
	    class WLJDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WLJD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WLJD".toLowerCase(), new WLJDImpl());
	    
	    class WKNLJJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WKNLJJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WKNLJJ".toLowerCase(), new WKNLJJImpl());
	    
	    class WKNLJDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WKNLJD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WKNLJD".toLowerCase(), new WKNLJDImpl());
	    
	    class WLBFSJImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WLBFSJ(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WLBFSJ".toLowerCase(), new WLBFSJImpl());
	    
	    class WLBFSDImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		return ModFormula.WLBFSD(ui,paras);
	    	}
	    }
	    mapFuncImpl.put("WLBFSD".toLowerCase(), new WLBFSDImpl());
	    
	    class CorpNameImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				Object or = null;
				// Language selector: 0 or no second argument returns CorpName, any other number
				// ForeignName.
				int iNumber = 0;      //中文
				if(paras.length>1)
					iNumber = VariantConvertor.toInt(paras[1]);
				if(iNumber == 0)
					or= UIFormula.getSysInfo(App.getEnv(ui), "CorpName");
				else
					or = UIFormula.getSysInfo(App.getEnv(ui), "ForeignName");
				return or;
			}
		}
		mapFuncImpl.put("CorpName".toLowerCase(), new CorpNameImpl());
		
		class ExportXMLImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// The ModUseJDom singleton performs the XML export; arguments pass through.
				return ModUseJDom.getInstance().pExportXml(ui, paras);
			}
		}
		mapFuncImpl.put("ExportXML".toLowerCase(), new ExportXMLImpl());
		
		class ImportXMLImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Import counterpart of ExportXML, using the same singleton.
				return ModUseJDom.getInstance().pImportXml(ui, paras);
			}
		}
		mapFuncImpl.put("ImportXML".toLowerCase(), new ImportXMLImpl());
		
		class ERAF_GetNextPeriodIdImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// The step count defaults to 1 when only the period ID is given.
				int nNextNumber = 1;
				if(paras.length>1)
					nNextNumber = VariantConvertor.toInt(paras[1]);
				return ModPeriod.getInstance(App.getEnv(ui)).getNextPeriodID(VariantConvertor.toInt(paras[0]),nNextNumber);
			}
		}
		mapFuncImpl.put("ERAF_GetNextPeriodId".toLowerCase(), new ERAF_GetNextPeriodIdImpl());
		
		//移动期间
		 
		class ERAF_PeriodChangeImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is an int and paras[1] a boolean, forwarded to periodUpdate.
				ModPeriod.getInstance(App.getEnv(ui)).periodUpdate(VariantConvertor.toInt(paras[0]),ui,VariantConvertor.toBoolean(paras[1]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_PeriodChange".toLowerCase(), new ERAF_PeriodChangeImpl());
		
		//在指定表格的指定行批量新增明细行
		
		class ERAF_AddNewRowImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// The active grid and row are saved because addNewRow works on them, and restored
				// afterwards.
				int lActiveGrid = ui.getActiveGrid();
				int lActiveRow  = ui.getActiveRow();
	
				ui.setActiveGrid(VariantConvertor.toInt(paras[0]));
			    ui.setActiveRow(VariantConvertor.toInt(paras[1]));
			    
			    // paras[2] rows are added; zero or a negative count adds none.
			    int lRowCount = VariantConvertor.toInt(paras[2]);
			    for(int lRow=1;lRow<=lRowCount;lRow++)
			    	ui.addNewRow();
			    			    
				ui.setActiveGrid(lActiveGrid);
				ui.setActiveRow(lActiveRow);
			    return true;
			}
		}
		mapFuncImpl.put("ERAF_AddNewRow".toLowerCase(), new ERAF_AddNewRowImpl());
		
		
		//	按科目级次限制显示条数
		class  ERAF_BalanceLevelLimitImpl  implements IUIFunctionImpl {
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is a field name and paras[1] the level limit.
				ModGLInitialize.BalanceLevelLimit(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toInt(paras[1]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceLevelLimit".toLowerCase(), new ERAF_BalanceLevelLimitImpl());
		
		class  ERAF_BalanceDetailOnlyImpl  implements IUIFunctionImpl {
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the field name passed to BalanceDetailOnly.
				ModGLInitialize.BalanceDetailOnly(ui,VariantConvertor.toString(paras[0]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceDetailOnly".toLowerCase(), new ERAF_BalanceDetailOnlyImpl());
		
		class  ERAF_BalanceRemoveDataImpl  implements IUIFunctionImpl {
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Two field names passed to BalanceRemoveData.
				ModGLInitialize.BalanceRemoveData(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toString(paras[1]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceRemoveData".toLowerCase(), new ERAF_BalanceRemoveDataImpl());
		
		class  ERAF_BalanceInitializeImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// The raw argument array is passed to BalanceInitialize.
				ModGLInitialize.BalanceInitialize(ui,paras);				
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceInitialize".toLowerCase(), new ERAF_BalanceInitializeImpl());
		
		
		//设置字典字段的ItemKey
		class ERAF_SetItemKeyImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sFldKey = VariantConvertor.toString(paras[0]);
				// paras[0] is the field key, paras[1] the new dictionary item key.
				BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sFldKey);
				// Only single, multi and dynamic item-ID fields get the new key; other field types
				// are left as they are and the result is still true.
				if ((oFld.FieldType == EBillFieldType.ebftItemID)
				    ||  (oFld.FieldType == EBillFieldType.ebftMultiItemID) 
				    ||  ( oFld.FieldType == EBillFieldType.ebftDynamicItemID))
					oFld.setItemKey(VariantConvertor.toString(paras[1]));				
				return true;
			}
		}
		mapFuncImpl.put("ERAF_SetItemKey".toLowerCase(), new ERAF_SetItemKeyImpl());
		
		class ERAF_ResetPeriodGridImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				ModPeriod.getInstance(App.getEnv(ui)).PeriodGridReset(ui, paras);
				return true;
			}
		}
		// Same key as the earlier ResetPeriodGridImpl, so this later instance replaces it:
		// ERAF_ResetPeriodGrid hands the whole argument array to PeriodGridReset.
		mapFuncImpl.put("ERAF_ResetPeriodGrid".toLowerCase(), new ERAF_ResetPeriodGridImpl());
		
		class  ERAF_VchHasBillCountImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sSql="";			
				// paras[0] is the voucher head ID; the query returns one row per bill linked to
				// it.
				sSql = "Select BillID from GP_ExternalVoucher where VoucherHeadID="+VariantConvertor.toInt(paras[0]);
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, App.getEnv(ui));
				
				// With exactly one linked bill its ID is stored in the VchBillID extra value; the
				// count is returned either way.
				if(rst.bkSize()==1)
					ui.evaluateUIExp("ExtraValueSet({VchBillID},"+rst.bkGetInt("BillID")+")");
			    return rst.bkSize();
			}
		}
		mapFuncImpl.put("ERAF_VchHasBillCount".toLowerCase(), new ERAF_VchHasBillCountImpl());
		
		
		class ERAF_GetBillTypeIDByBillIDImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			
				Env env = App.getEnv(ui);
				// paras[1] is a '|'-separated list of tables that may hold the bill; paras[2]
				// optionally replaces the BillTypeID column.
				String sTableName = VariantConvertor.toString(paras[1]);
				String[] ArrayTableName =StringUtil.split(sTableName, "|");
				String sSelect = "BillTypeID";
				if(paras.length>2){
					sSelect = VariantConvertor.toString(paras[2]);
				}
				String sSQL = "";
			
				int lBillID = VariantConvertor.toInt(paras[0]);
				// Builds one SELECT per table joined with Union; tables 'T1|T2' and bill 5 give '
				// Select BillTypeID From T1 where BillID=5 Union  Select BillTypeID From T2 where
				// BillID=5', and Union merges equal results.
				for(int i = 0;i<ArrayTableName.length;i++){
					sSQL += (sSQL.length()>0?" Union ":" ") +" Select "+sSelect+" From "+ArrayTableName[i]+" where BillID="+lBillID;
				}
			
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				// No table holds the bill: a BKError names the bill ID and the table list.
				if(rst.bkSize() == 0){
					throw new BKError(12345,null,"所指定的单据找不到对应的单据类型。请确认该单据\r\n"+lBillID+"是否存在于以下表中"+"\r\n"+sTableName);
				}
				// The value of the first row is returned.
				return rst.bkGetInt(sSelect);
			}
		}
		mapFuncImpl.put("ERAF_GetBillTypeIDByBillID".toLowerCase(), new ERAF_GetBillTypeIDByBillIDImpl());
		
		class ERAF_GetBillTypeIDByBillIDGLImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			
				Env env = App.getEnv(ui);
				int lBillID = VariantConvertor.toInt(paras[0]);
				String sSQL;
				// The Invoice text of the external voucher record holds the bill key before its
				// first '/'.
				sSQL = "Select Invoice From GP_EXTERNALVOUCHER where BillID="+lBillID;
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize()==0)
					throw new BKError(12345,null,"所指定的单据ID在GP_EXTERNALVOUCHER表中找不到对应的记录!");
				String sInvoice = rst.bkGetString("Invoice");
				int iLen = StringUtil.instr(sInvoice, "/");
				// A '/' is required; the text before it, e.g. 'Key' from 'Key/123', is turned into
				// a bill ID through BillKey2ID, and without it a BKError is raised.
				if(iLen>=0){
					sInvoice = StringUtil.left(sInvoice, iLen);
					return BillKey2ID.getBillIDByKey(sInvoice);
				}
				throw new BKError(12345,null,"BillID="+lBillID+"在GP_EXTERNALVOUCHER表中Invoice记录不对!");
			}
		}
		mapFuncImpl.put("ERAF_GetBillTypeIDByBillIDGL".toLowerCase(), new ERAF_GetBillTypeIDByBillIDGLImpl());
		
		// 检测帐龄分析的辅助属性是否重复		
		class CheckZhanglingVariantsImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return pCheckZhanglingVariants(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("CheckZhanglingVariants".toLowerCase(), new CheckZhanglingVariantsImpl());

		
	    // Favorite group under which every property written by ERAF_PropertySet is stored.
	    String ERAF_PROPERTYGROUP = "ERAF_PropertyGroup";
	    
	    class ERAF_PropertySetImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sTableKey=""; 
				// 未指定表单key时使用当前表单的key
				        
				if(paras.length>2){
					// paras[2] chooses the table key; without it the current table's key scopes
					// the property.
					sTableKey = VariantConvertor.toString(paras[2]);
				}
				else{
					sTableKey = ui.getMetaTable().Key;
				}
				
				String sKey = VariantConvertor.toString(paras[0]);
				String value = VariantConvertor.toString(paras[1]);			
				
				// Stored under '<table key>.<property key>', so the same property name can hold
				// different values per table.
				FavoriteTool.getInstance(App.getEnv(ui)).setFavorite(ERAF_PROPERTYGROUP,sTableKey+"."+sKey, value);
				return true;
			}
		}
		mapFuncImpl.put("ERAF_PropertySet".toLowerCase(), new ERAF_PropertySetImpl());
		
	 
		class ERAF_PropertyValueImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sTableKey=""; 
				// 未指定表单key时使用当前表单的key
				if(paras.length>2){
					sTableKey = VariantConvertor.toString(paras[2]);
				}
				else{
					sTableKey = ui.getMetaTable().Key;
				}				
				String sKey = VariantConvertor.toString(paras[0]);
				// 没有保存过的属性返回默认值paras[1]
				Object ret = FavoriteTool.getInstance(App.getEnv(ui)).getFavorite(ERAF_PROPERTYGROUP,sTableKey+"."+sKey);
				if(ret == null){
					// Nothing stored yet: paras[1] is returned as the default.
					ret = paras[1];
				}
				DebugUtil.debug("key="+sTableKey+"."+sKey+"  ret="+ret);
				return ret;
			}
		}
		mapFuncImpl.put("ERAF_PropertyValue".toLowerCase(), new ERAF_PropertyValueImpl());
		
	
		class IsJavaVersionImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Always true.
				return true;
			}
		}
		mapFuncImpl.put("IsJavaVersion".toLowerCase(), new IsJavaVersionImpl());
		
		class ERAF_SBReportImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{			
				ModFormula.SBReport(ui);		
				return true;				
			}
		}
		mapFuncImpl.put("ERAF_SBReport".toLowerCase(), new ERAF_SBReportImpl());
		
		class  ERAF_CheckValueAtLeastInGridImpl   implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sJustOnceValue = "";
				// paras[2], optional, lists values that may occur at most once in the grid.
				if(paras.length>2)
					sJustOnceValue = VariantConvertor.toString(paras[2]);
				return pCheckValueAtLeastInGrid(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toString(paras[1]),sJustOnceValue);
			}
		}
		mapFuncImpl.put("ERAF_CheckValueAtLeastInGrid".toLowerCase(), new ERAF_CheckValueAtLeastInGridImpl());
		
		class GetYearHImpl   implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sYear   = "";
		    	// Default position 4 when the second argument is absent or not numeric; with no
		    	// arguments the result is an empty string.
		    	int iIndex     = 4;
		    	
		    	if(paras.length==0)
		    		return "";
		    	
		        sYear = paras[0].toString();
		        if(paras.length>1){
		        	String sIndex = paras[1].toString();
		        	if(StringUtil.isNumeric(sIndex))
		        		iIndex = VariantConvertor.toInt(sIndex);
		        }
		        
		        return ModFormula.GetYearH(sYear,iIndex);
			}
		}
		mapFuncImpl.put("GetYearH".toLowerCase(), new GetYearHImpl());
		
		class GetMonthHImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sMonth   = "";
		    	// Same as GetYearH except that the default position is 0.
		    	int iIndex     = 0;
		    	
		    	if(paras.length==0)
		    		return "";
		    	
		        sMonth = paras[0].toString();
		        if(paras.length>1){
		        	String sIndex = paras[1].toString();
		        	if(StringUtil.isNumeric(sIndex))
		        		iIndex = VariantConvertor.toInt(sIndex);
		        }
		        
		        return ModFormula.GetMonthH(sMonth,iIndex);
			}
		}
		mapFuncImpl.put("GetMonthH".toLowerCase(), new GetMonthHImpl());
		
		class SetInnerCaptionImpl  extends UIFunctionImpl {
			public void eval(BillViewer ui,Object[] paras) throws Throwable{

				BillForm BFUI = ui.BFUI();

				BillMetaFieldCollection oFields = ui.getMetaTable().MetaFields;
				String sKey = VariantConvertor.toString(paras[0]);
				// The key must name a field of the current table, otherwise a BKError is raised.
				if (!oFields.exists(sKey)){
					throw new BKError(12345,null,App.t("赋值给Caption的字段不存在"));
				}
				
				ControlUnit ctl = BFUI.getControl(sKey);
				// The caption goes to the label embedded in the field's control, not to the
				// control itself.
				ControlUnit  innerLabel = ctl.getInnerLabel();
				innerLabel.setCaption(VariantConvertor.toString(paras[1]));

			}
		}
		mapFuncImpl.put("SetInnerCaption".toLowerCase(),new SetInnerCaptionImpl());
		
		class GetCustomReportImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
				BillMetaTable metaTable;
				String sRet = "";
				// Lists constant-report tables that are user reports but not system user reports
				// as 'Caption,Key' pairs joined by ';'.
				for(Object oTbl:metaTables.values()){
					metaTable = (BillMetaTable) oTbl;
					if(metaTable.TableType.get()==EBillTableType.ebttConstReport){ // 用户报表
						if(metaTable.isExtUserReport()&&(!metaTable.isSysUserReport())){
							sRet += ";"+metaTable.Caption+","+metaTable.Key;
						}
					}
				}
				// mid from position 1 drops the leading ';' when anything was found.
				if(sRet.length()>0)
					sRet = StringUtil.mid(sRet,1);
				return sRet;
			}
		}
		mapFuncImpl.put("GetCustomReport".toLowerCase(),new GetCustomReportImpl());
		
		//修改科目的辅助属性,并同步期初、凭证及余额数据
		class ERAF_ChangeAccountPropImpl extends UIFunctionImpl {
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				Env env = App.getEnv(ui);
				// Status and ID come from the account being edited.
				int lStatus = VariantConvertor.toInt(ui.getValue("Status"));
				int lAccountID = VariantConvertor.toInt(ui.getValue("ID"));
				
				// paras[0] lists the newly added analysis property IDs separated by ';', with one
				// trailing character that is cut off before splitting; an empty list ends the
				// call.
				String sAddNewProp = VariantConvertor.toString(paras[0]);

				if(sAddNewProp.length()==0)
					return;
					
				//-检查科目是否使用过,只有使用过才需要同步数据
				boolean bHasUse = false;
				String sSql = "";
				// Status 1 or more counts as used; status 0 counts as used only if the account
				// appears in this corporation's opening-balance details or voucher details; any
				// other status is treated as unused and nothing is synchronized.
				if (lStatus >= 1) {
					bHasUse = true;
				} else if (lStatus == 0) {
					sSql = "Select Count(*) AS Amount From ERA_GLInitDtl where AccountID="+lAccountID+
						" and billid in (select billid from ERA_GLInithead where corpid="+env.getCorpID()+")";
					BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
					if (rst.bkGetInt("Amount") == 0) {
						sSql = "Select Count(*) AS Amount From Era_VoucherDtl where AccountID="+lAccountID+" and billid in (select billid from Era_Voucherhead where corpid="+env.getCorpID()+")";
						rst = BillMidLib.MBillContext_DBQuery(sSql, env);
						if(rst.bkGetInt("Amount") > 0) {
							bHasUse = true;
						}
					} else {
						bHasUse = true;
					}
				}
	
				if (bHasUse) {
					// Row set 2 holds one row per analysis property with its value columns; its
					// filter is restored after the loop.
					BKRowSet rstAnna = ui.getBillDoc().getRst(2);
					String sRstBack = rstAnna.getRowSetStatus();
					String[] addNewProp = StringUtil.split(StringUtil.left(sAddNewProp, sAddNewProp.length()-1), ";");
					HashMapKeyIgnoreCase<Integer> addNewPropNameValue = new HashMapKeyIgnoreCase<Integer>();
					String sColSql = "";
					String sPropName = "";
					String sResumeValue = "";
					String sResumeSql = "";
					boolean bUpdateBillDateSql = false;//初始化单据日期
					// Maps each property ID to its column: 1 DealerId, 2 ItemId, 3 MaterialId, 4
					// WareHouseId, 5 DepartmentId, 6 EmployeeId, and the SD ranges as in
					// ERAF_SetAccAna, e.g. 10002 to SD1Id and 10503 to SD12Id. The six named ones
					// also add a caption to the resume note.
					for (int i = 0; i < addNewProp.length; i++) {
						int propID = VariantConvertor.toInt(addNewProp[i]);
						
						if (propID == 1){
							sPropName = "DealerId";
							sResumeValue += "往来户,";
						}
						else if (propID == 2){
							sPropName = "ItemId";
							sResumeValue += "项目,";
						}
						else if (propID == 3){
							sPropName = "MaterialId";
							sResumeValue += "物料,";
						}
						else if (propID == 4){
							sPropName = "WareHouseId";
							sResumeValue += "仓库,";
						}
						else if (propID == 5){
							sPropName = "DepartmentId";
							sResumeValue += "部门,";
						}
						else if (propID == 6){
							sPropName = "EmployeeId";
							sResumeValue += "人员,";
						}
						else if (propID >= 10001 && propID <= 10005){
							sPropName = "SD" + (propID - 10000 - 1) + "Id";
						}
						else if (propID >= 10101 && propID <= 10105){
							sPropName = "SD" + (propID - 10100 + 4) + "Id";
						}
						else if (propID >= 10501 && propID <= 10510)
							sPropName = "SD" + (propID - 10500 + 9) + "Id";
						
						// The value for this property is read from the row whose Ana equals the
						// property ID and collected both as an assignment 'Col=value,' and in a
						// case-insensitive map.
						rstAnna.setFilter("Ana="+propID);
						addNewPropNameValue.put(sPropName, rstAnna.bkGetInt(sPropName));
						sColSql += sPropName + "=" + rstAnna.bkGetInt(sPropName) + ",";
						
						// Adding the dealer property switches on the bill-date rewrite below.
						if(propID==1 && !bUpdateBillDateSql)
							bUpdateBillDateSql = true;
					}
					rstAnna.setRowSetStatus(sRstBack);
					
					String sAsssPropSql = "";
					// 用SQL拼出辅助属性串 /值/值/.../
					String[] aAssPropertyCol = StringUtil.split("SettleModeID,MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,"+
							"SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,"+
							"SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id", ",");
					// For each of the 27 analysis columns emits " '/' ,case Col when -1 then ''
					// else cast(Col as char(10)) end ,", so concat later yields '/v1/v2/.../' with
					// -1 shown empty; with only MaterialId=12 set the string starts '//12/'.
					for(int l=0;l<aAssPropertyCol.length;l++){
						sAsssPropSql += " '/' " +","+
							"case "+aAssPropertyCol[l]+" when -1 then '' else "+
							"cast("+aAssPropertyCol[l]+" as char(10)) end "+",";
					}

					//-改变期初表
					ArrayList<String> aSQL = new ArrayList<String>();
					// A resume note is built only when a named property was added; the
					// concatenation syntax depends on the database: || for DB2, + for SQL Server
					// and Sybase, Concat for MySQL and Oracle; other databases leave Resume
					// unchanged.
					if(sResumeValue.length()>0){
						int dbType = env.getDBType();
						
						//-把补充的分析点追加到摘要
						sResumeValue = StringUtil.left(sResumeValue, sResumeValue.length()-1);
						if(dbType == EnumDBType.edbtDB2_V)
							sResumeSql = "(Resume||'(补充分析点:"+sResumeValue+")')";
						else if(dbType == EnumDBType.edbtSQLServer_V || dbType == EnumDBType.edbtSybase_V)
							sResumeSql = "(Resume+'(补充分析点:"+sResumeValue+")')";
						else if(dbType == EnumDBType.edbtMySQL_V)
							sResumeSql = ("Concat(Resume,'(补充分析点:"+sResumeValue+")')");
						else if(dbType == EnumDBType.edbtOracle_V)
							sResumeSql = ("Concat(Resume,'(补充分析点:"+sResumeValue+")')");
					}
					
					// Opening-balance details of this account get the new values, row number 0
					// becomes 1, and Resume gets the note when one was built.
					sSql = "Update era_glInitDtl Set "+StringUtil.left(sColSql, sColSql.length()-1)+
						",rowno=(case when rowno=0 then 1 else rowno end)"+
						(sResumeSql.length()>0?",Resume="+sResumeSql+"":"")+
						" where AccountID="+lAccountID+" and billid in (select billid from era_glInithead where corpid="+env.getCorpID()+")";
					aSQL.add(sSql);
	
					// -取该科目的期初明细,用于改变BillDate为期间起始日期
					sSql = "select * from era_glInitDtl where AccountID="+lAccountID+" and billid in (select billid from era_glInithead where corpid="+env.getCorpID()+")";
					// The details are read so the code can decide whether heads need a source
					// change and can drive the per-period date rewrite.
					BKRowSet rstInitDtl = BillMidLib.MBillContext_DBQuery(sSql, env);
					int iPID = 0;
					String sDate = "";
					String sExpFormula = "";

					// Opening-balance heads that contain this account and still have Source 0 are
					// switched to Source 1.
					if (rstInitDtl.bkSize() > 0) {
						// 期初明细有数据时,期初单据的来源也要修改为1
						sSql = "update ERA_GLInitHead set Source=1 where corpid="+env.getCorpID()+" and Source=0 and BillID in ("+
						"select BillID from ERA_GLInitDtl where AccountID="+lAccountID+")";
						aSQL.add(sSql);
					} 
					if(bUpdateBillDateSql)
					{
						rstInitDtl.bkBeforeFirst();
						// One date update per detail row: period 0 or less gets 31 December of the
						// year before BeginYear, other periods their start date, both obtained by
						// evaluating UI formulas.
						while(rstInitDtl.bkNext()){
							iPID = rstInitDtl.bkGetInt("periodid");
							if (iPID <= 0) {
								sExpFormula = "CLng(ERAF_GetSysInfo({BeginYear})-1)";
								sDate = VariantConvertor.toString(ui.evaluateUIExp(sExpFormula));
								sDate += "-12-31";

							} else {
								sExpFormula = "ERAF_GetBeginDateByPeriodId(" + iPID+ ")";
								sDate = VariantConvertor.toString(ui.evaluateUIExp(sExpFormula));
							}
							sSql = "update ERA_GLInitDtl set BillDate='"
									+ sDate + "' " + "where AccountID="
									+ lAccountID + " and periodid=" + iPID
									+ " and billid in (select billid from ERA_GLInithead where corpid="
									+ env.getCorpID() + ")";
							aSQL.add(sSql);
							
						}
					}
					// Queued statements run in order once all are built; empty ones are skipped.
					for(int i=0;i<aSQL.size();i++){
						sSql = aSQL.get(i);
						if(sSql.length()>0)
							BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
					}
					
					//-改变期初凭证中的辅助属性
					sSql = "Update era_VoucherDtl Set "+StringUtil.left(sColSql, sColSql.length()-1)+
						" where AccountID="+lAccountID+" and billid in (select billid from era_voucherhead where corpid="+env.getCorpID()+")";
					// Voucher details get the new values first and then their AssProperty string
					// is rebuilt from all analysis columns, so the string includes the values just
					// set.
					BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
					sSql = "Update era_voucherdtl set AssProperty=concat("+StringUtil.mid(sAsssPropSql,1)+"'/'"+")"+
					" where AccountID="+lAccountID+" and billid in (select billid from era_voucherhead where corpid="+env.getCorpID()+")";
					BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
					
					//-改变余额表中的辅助属性
					sSql = "Select * From era_balassproperty Where AccountID="+lAccountID;
					// Existing balance rows are re-keyed one analysis combination at a time,
					// matching their old AssProperty before era_balassproperty itself is changed
					// below.
					BKRowSet rstAss = BillMidLib.MBillContext_DBQuery(sSql, env);
					rstAss.bkFirst();
					
					String sOldAssProp = "";
					String sNewAssProp = "";
					Object[] aAssPropValue = new Object[aAssPropertyCol.length];
					
					while(!rstAss.bkIsBeforeFirst() && !rstAss.bkIsAfterLast()){
						sOldAssProp = rstAss.bkGetString("AssProperty");
						sNewAssProp = "";
						// The new string keeps each column's current value unless that column was
						// just added, in which case the value from row set 2 is used; -1 prints as
						// empty.
						for(int i=0;i<aAssPropertyCol.length;i++){
							if(addNewPropNameValue.containsKey(aAssPropertyCol[i]))
								aAssPropValue[i] = addNewPropNameValue.get(aAssPropertyCol[i]);
							else
								aAssPropValue[i] = rstAss.bkGetObject(aAssPropertyCol[i]);
							sNewAssProp += "/"+(aAssPropValue[i].toString().equals("-1")?"":(aAssPropValue[i]));
						}
						sNewAssProp = sNewAssProp + "/";
						// Both balance tables move from the old string to the new one for this
						// account and corporation.
						sSql = "Update Era_NBalance Set AssProperty='"+sNewAssProp+"' where AccountID="+lAccountID+" And AssProperty='"+sOldAssProp+"' and corpid="+env.getCorpID();
						BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
						sSql = "Update Era_Balance Set AssProperty='"+sNewAssProp+"' where AccountID="+lAccountID+" And AssProperty='"+sOldAssProp+"' and corpid="+env.getCorpID();
						BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
						rstAss.bkNext();
					}
					
					// Last of all the balance property rows take the new values and a rebuilt
					// AssProperty, after the balance tables were matched against their old
					// strings.
					sSql = "Update era_balassproperty Set "+StringUtil.left(sColSql, sColSql.length()-1)+
					" where AccountID="+lAccountID;										
					BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
					sSql = "Update era_balassproperty  set AssProperty=concat("+StringUtil.mid(sAsssPropSql,1)+"'/'"+")"+
					" where AccountID="+lAccountID;
					BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
				}
			}
		}
		
		mapFuncImpl.put("ERAF_ChangeAccountProp".toLowerCase(), new ERAF_ChangeAccountPropImpl());
				
		class ERAF_GetSumValueByFilterImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Arguments: grid index, a boolean filter expression (blank means every row) and
				// the value expression summed over matching rows.
				int    idxGrid   = VariantConvertor.toInt(paras[0]);
				String sFilter   = VariantConvertor.toString(paras[1]);
				String sCalValue = VariantConvertor.toString(paras[2]);
				
				int idxGrid_old = ui.getActiveGrid();
				int idxRow_old  = ui.getActiveRow();
				ui.setActiveGrid(idxGrid);
				double ret = 0.0d;
				// Visits rows from the first data row up to getActiveGridRows inclusive,
				// evaluating both expressions on each active row.
				for(int i=ui.getFirstDataRow();i<=ui.getActiveGridRows();i++){
					ui.setActiveRow(i);
					boolean bFit = true;
					if(sFilter.length()>0){
						bFit = ui.evaluateBooleanExp(sFilter, "", false);
					}
					if(bFit){
						ret += VariantConvertor.toDouble(ui.evaluateUIExp(sCalValue));
					}
				}
				// Restores the caller's grid and row before returning the double sum.
				ui.setActiveGrid(idxGrid_old);
				ui.setActiveRow(idxRow_old);
				return ret;
			}
		}
		mapFuncImpl.put("GetSumValueByFilter".toLowerCase(), new ERAF_GetSumValueByFilterImpl());
		
		//修改科目id
		class Eraf_AlterMultiColRstImpl  extends UIFunctionImpl {
			public void eval(BillViewer ui,Object[] paras)throws Throwable
			{
				// Arguments: target level, the account column in row set 1 and the dictionary item
				// key.
				int lLevel = VariantConvertor.toInt(paras[0]);
				String sAccountDBName = VariantConvertor.toString(paras[1]);
				String sItemKey = VariantConvertor.toString(paras[2]);
				
				BKRowSet rst = ui.getBillDoc().getRst(1);
				if(rst.bkSize() == 0)
					return;
				String sRstStatus = rst.getRowSetStatus();
				rst.bkFirst();
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
				// Each account whose level differs from the target is replaced by its ancestor at
				// that level; accounts already at the level stay.
				while(!rst.bkIsAfterLast()) {
					int lAccountID = rst.bkGetInt(sAccountDBName);
					if(dic.getLevel(lAccountID) != lLevel) {
						int lParentID = pGetParentID(dic, lAccountID, lLevel);
						rst.bkUpdateInt(sAccountDBName, lParentID);
					}
					rst.bkNext();
				}
				// Filter and position are restored and the row set is set back into the document.
				rst.setRowSetStatus(sRstStatus);
				ui.getBillDoc().setRst(1, rst);
			}
			
			/**
			 * Recursive climb: with target level 1, an account at level 3 goes to its parent at
			 * level 2 and then to that parent's parent at level 1.
			 */
			private int pGetParentID(IDictionary dic,int lAccountID,int lLevel){
				int lParentID = Integer.valueOf(dic.getParentID(lAccountID));
				if(dic.getLevel(lParentID) != lLevel){
					lParentID = pGetParentID(dic,lParentID,lLevel);
				}
				return lParentID;
			}
		}
		mapFuncImpl.put("Eraf_AlterMultiColRst".toLowerCase(), new Eraf_AlterMultiColRstImpl());
		
		//根据ID修改科目及其方向
    	class Eraf_AlterMultiColRstByIDImpl  extends UIFunctionImpl{
    		
    		public void eval(BillViewer ui,Object[] paras)throws Throwable{
    			Env env = App.getEnv(ui);
				BKRowSet rst = ui.getBillDoc().getRst(1);
				// Needs at least three arguments and a non-empty row set 1.
				if( (rst.bkSize() == 0) || (paras.length<3))
					return;
				// paras[0] is a comma list of allowed IDs; paras[1] 'idColumn[:directionColumn]'
				// in row set 1; paras[2] the dictionary key; paras[3] a filter on
				// era_definedetaildtl; paras[4] 'idColumn:directionColumn' in that table.
				String sDicIDs     = VariantConvertor.toString(paras[0]);
				String sDBName = VariantConvertor.toString(paras[1]);
				String[] aDBName = StringUtil.split(sDBName,":");
				String sItemKey = VariantConvertor.toString(paras[2]);
				String sFilter = "";
				if(paras.length>3)
					sFilter = VariantConvertor.toString(paras[3]);
				String sDefineDBName ="";
				String[] aDefineDBName = null;
				BKRowSet rstDefine = null;
				if(paras.length>4){
					sDefineDBName = VariantConvertor.toString(paras[4]);
					aDefineDBName = StringUtil.split(sDefineDBName,":");
					// Selects the ID column and, when given, the direction column of the
					// definition rows matching the filter.
					String sSQL = "select " +aDefineDBName[0] +
								  (aDefineDBName.length>1?","+aDefineDBName[1]:"")+
								  " from era_definedetaildtl where "+sFilter;
					rstDefine = BillMidLib.MBillContext_DBQuery(sSQL, env);
				}
					
				
				String  sRstStatus = rst.getRowSetStatus();
				rst.bkFirst();
				int lDicID = 0;
				int lParentID = 0;
				int lDirection = 0;
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
				while(!rst.bkIsAfterLast()) {
					lDicID = rst.bkGetInt(aDBName[0]);
					lParentID = lDicID;
					// An ID not in the allowed list is replaced by its nearest allowed ancestor;
					// with list '10,20', ID 15 whose parent is 10 becomes 10.
					if(!StringUtil.instr(sDicIDs, lDicID+"", ",")){
						lParentID = pGetParentID(dic, lDicID, sDicIDs);
					}
					if(lParentID != lDicID){
						rst.bkUpdateInt(aDBName[0], lParentID);
					}
					// The direction column is filled only when row set 1 names one and the
					// definition argument was given.
					if((aDBName.length>1) && (paras.length>4)){
						lDirection = pGetDirection(dic, rstDefine, aDefineDBName[0], lParentID, aDefineDBName[1]);
						rst.bkUpdateInt(aDBName[1], lDirection);						
					}
					rst.bkNext();
				}
				rst.setRowSetStatus(sRstStatus);
				ui.getBillDoc().setRst(1, rst);
				
			}
			/**
			 * Climbs while the parent is positive and not in the list; the result is the first
			 * listed ancestor or the first non-positive parent.
			 */
			private int pGetParentID(IDictionary dic,int lDicID,String sDicIDs){
				int lParentID = Integer.valueOf(dic.getParentID(lDicID));
				if((!StringUtil.instr(sDicIDs, lParentID+"", ",")) && (lParentID>0)){
					lParentID = pGetParentID(dic,lParentID,sDicIDs);
				}
				return lParentID;
			}
			
			// 找不到时逐级向上查找父节点的方向
			private int pGetDirection(IDictionary dic,BKRowSet rst,String sDBName,int lDBValue,String sFindName )throws Throwable{
				// Looks up sFindName in the row whose sDBName equals the value, climbing to
				// parents while no row matches; 0 when none is found. The last filter stays on
				// rst.
				int lDirection = 0;
				int lParentID = 0;
				String sFilter = sDBName+"="+lDBValue;
				rst.setFilter(sFilter);
				while(rst.bkSize() == 0){
					lParentID = Integer.valueOf(dic.getParentID(lDBValue));
					sFilter = sDBName+"="+lParentID;
					rst.setFilter(sFilter);
					lDBValue = lParentID;
					if(lParentID<=0)
						break;
				}
			
				if(rst.bkSize()>0){
					rst.bkFirst();
					lDirection = rst.bkGetInt(sFindName);
				}
				return lDirection;
			}
			
		}
		mapFuncImpl.put("Eraf_AlterMultiColRstByID".toLowerCase(), new Eraf_AlterMultiColRstByIDImpl());

		
		class ERAF_VchBillReviewImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				
				// paras[0] is the voucher head ID.
				int lVchID = VariantConvertor.toInt(paras[0]);
				
				// A separate SelVchToBill document and viewer are prepared to locate the bill
				// behind the voucher.
				BillDocument oNewDoc = new BillDocument(App.getEnv(ui),BillUIHelp.getMetaTable("SelVchToBill"));
				
				BillViewer oNewUIDoc = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				
				oNewUIDoc.evaluateUIExp("ExtraValueSet({VchBillID},"+lVchID+")");
				
				Env env = App.getEnv(ui);
				
				// The Invoice text of the external voucher record holds the bill key before '/';
				// no record gives false.
				String sSQL = "Select Invoice From GP_EXTERNALVOUCHER where VoucherHeadID = "+lVchID;
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize()==0)
					return false;
				String sInvoice = rst.bkGetString("Invoice");
				int iLen = StringUtil.instr(sInvoice, "/");
				if(iLen>=0){
					sInvoice = StringUtil.left(sInvoice, iLen);
					String sTableName1 = BillUIHelp.getBillMetaData().MetaTables.Item(sInvoice).getLinkedTable().TableName(1);
					String sTableName2 = BillUIHelp.getBillMetaData().MetaTables.Item(sInvoice).getLinkedTable().TableName(2);
					// Builds the FROM fragment ' T1 m', adding an inner join of the second table
					// on BillID when the bill has one.
					sSQL = " "+sTableName1+" m ";
					if(!StringUtil.isBlankOrNull(sTableName2))
						sSQL += "Inner Join "+sTableName2+" n On m.BillID=n.BillID";
					
					oNewUIDoc.evaluateUIExp("ExtraValueSet({VchBillTableName},{"+sSQL+"})");
					// After the entry operation, the BillIDHasGenVch variable is read from the
					// selection viewer; a positive ID is copied into the caller's VchBillID and
					// true returned.
					oNewUIDoc.UIOperation(oNewUIDoc.getBillDoc().getMetaTable().EntryUIOptKey);
					int lBillID = VariantConvertor.toInt(oNewUIDoc.evaluateUIExp("GetVariable(BillIDHasGenVch)"));
					if(lBillID <= 0)
						return false;
					ui.evaluateUIExp("ExtraValueSet({VchBillID},"+lBillID+")");
					return true;
				}
				return false;
			}
		}
		mapFuncImpl.put("ERAF_VchBillReview".toLowerCase(), new ERAF_VchBillReviewImpl());
		
	    class Eraf_CheckZeroVersionImpl  implements IUIFunctionImpl{
	    	public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	    		// Empty tax codes pass; non-empty ones must start with '310', otherwise the
	    		// document log gets the message and false is returned.
	    		String sRet = VariantConvertor.toString(ui.getBillDoc().GetFieldValueByKey("TaxCode"));
	    		if (sRet.length()>0&&!StringUtil.left(sRet,3).equalsIgnoreCase("310")) {
	    			ui.getBillDoc().Log="税号不对.上海地区的税号以310开头";
	    			return false;
	    		}
	    		return true;
	    	}
	    }
	    mapFuncImpl.put("eraf_checkzeroversion".toLowerCase(), new Eraf_CheckZeroVersionImpl());
	    
		class  showSysMsgImpl extends UIFunctionImpl{
			public void eval(BillViewer ui,Object[] paras) throws Throwable{
				Env env = App.getEnv(ui);
				// When CurrentPeriodId is above 1 the status line shows the company name and
				// current period separated by spaces and '|'; otherwise only the company name, or
				// nothing when it is empty.
				if ( VariantConvertor.toInt(UIFormula.getSysInfo(env, "CurrentPeriodId")) > 1) {
					String s = "公司名称:" + UIFormula.getSysInfo(env, "CorpName");
					s = s +StringUtil.Space(4)+"|"+StringUtil.Space(4)+ "当前总账会计期:" + UIFormula.getSysInfo(env, "CurrentPeriodId");
					App.getStartUp().showMessage(s);
				} else
					App.getStartUp().showMessage("".equals(UIFormula.getSysInfo(env, "CorpName")) ? "":"公司名称:"+ UIFormula.getSysInfo(env, "CorpName"));
			}
		}
		mapFuncImpl.put("showSysMsg".toLowerCase(), new showSysMsgImpl());
		
		class getExpandCellValueForPrintImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the start offset and paras[1] the end offset, both optional and
				// ignored unless numeric.
				int ilength = paras.length;
				int iStart = -1;
				int iEnd = -1;
				if(ilength>0)
				{
					if(StringUtil.isNumeric(paras[0]))
						iStart = VariantConvertor.toInt(paras[0]); 
					if(ilength>1)
					{
						if(StringUtil.isNumeric(paras[1]))
							iEnd = VariantConvertor.toInt(paras[1]);
					}
				}
                
				int iRow = ui.getPrintRowIndex();
				int iCol = ui.getPrintColumnIndex();
				Object or =null;
				// The caption of the cell being printed is read only for positive row and column
				// indexes.
				if (iRow > 0 && iCol > 0)
					or = ui.getBillForm().getCellCaption(0,iRow,iCol);
				if(or!=null){
					String sr = VariantConvertor.toString(or);
					// A start in range and an end above 0 give substring(start, end); a start
					// alone gives the single character at start. With 'ABCDEF', (1,3) gives 'BC'
					// and (2) gives 'C'.
					if((iStart>=0) && (iStart<sr.length())){
						if(iEnd>0)
							sr = sr.substring(iStart,iEnd);
						else
							sr = sr.substring(iStart,iStart+1);
					}
					return sr;
				}
				return "";
			}
		}
		mapFuncImpl.put("getExpandCellValueForPrint".toLowerCase(), new getExpandCellValueForPrintImpl());
		
		class AssetUnDeprePeriodImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// The raw arguments go to ModFA.
				return ModFA.GetAssetUnDeprePeriod(paras);
			}
		}
		mapFuncImpl.put("Eraf_AssetUnDeprePeriod".toLowerCase(), new AssetUnDeprePeriodImpl());
		
		
		class CheckIfInDepreciateMonth  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] and paras[1] are converted to int for ModFA.
				return ModFA.CheckIfInDepreciateMonth(VariantConvertor.toInt(paras[0]),VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("CheckIfInDepreciateMonth".toLowerCase(), new CheckIfInDepreciateMonth());
		
		class GetPeriodCount implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Two int arguments forwarded to GetPeriodsCount.
				return ModPeriod.getInstance(App.getEnv(ui)).GetPeriodsCount(VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("Eraf_GetPeriodCount".toLowerCase(), new GetPeriodCount());
		
		class ERAF_CheckBillByBillIDImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				Env env = App.getEnv(ui);
				// paras[0] is the bill ID, paras[1] a '|'-separated list of bill keys, possibly
				// empty.
				int lBillID = VariantConvertor.toInt(paras[0]);
				String sSQL = " Select Invoice From GP_ExternalVoucher where BillID="+lBillID;
				String sKeyName = VariantConvertor.toString(paras[1]);
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize()<=0)
					return false;
				// An empty key list accepts any bill that has an external voucher record.
				if(sKeyName.length()>0){
					String sInvoice = rst.bkGetString("Invoice");
					int iLen = StringUtil.instr(sInvoice, "/");
					if(iLen>=0){
						// Both sides are wrapped in '|' so only whole keys match: list 'A|B' and
						// invoice key 'B' give '|B|' inside '|A|B|'.
						sKeyName = "|"+sKeyName+"|";
						sInvoice = StringUtil.left(sInvoice,iLen);
						sInvoice = "|"+sInvoice+"|";
						if(StringUtil.instr(sKeyName, sInvoice)>=0)
							return true;
					}
					else
						return false;
				}
				else
					return true;
				return false;
			}
		}
		mapFuncImpl.put("ERAF_CheckBillByBillID".toLowerCase(), new ERAF_CheckBillByBillIDImpl());

        //获取工资项目打印列KEY集合
		class GetWagePrintColKeysImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] grid, paras[1] prefix, paras[2] optional extra field keys.
				int lActiveGrid = ui.getActiveGrid();
				int lGrid = VariantConvertor.toInt(paras[0]);
				String sPre = VariantConvertor.toString(paras[1]);
				String sFldKeys = "";
				if(paras.length>2)
					sFldKeys = VariantConvertor.toString(paras[2]);
				
				//取可见列中以W_开头或在指定列表中的字段
                BillFormTableModel2 model = ui.getBillForm().getGrid(lGrid).getModel();
                int count = model.getColumnCount();
                Object columnMetaData = null;
                String sColKeys = "";
                // Visible columns only; a column qualifies when its field key starts with 'W_' in
                // any case or appears in paras[2], which is searched for ',key,' and so needs
                // commas around every key, e.g. ',Bonus,Tax,'.
                for(int colIndex=0; colIndex<count; colIndex++){
                	if(!ui.getBillForm().getColumnVisible(lGrid,colIndex))
                		continue;
                	columnMetaData = model.getColumnMetaData(colIndex); 
                	if(columnMetaData != null){
                		BillMetaField metaFld = (BillMetaField)columnMetaData;
                		if(StringUtil.left(metaFld.Key,2).equalsIgnoreCase("W_") || 
                				(StringUtil.instr(sFldKeys, ","+metaFld.Key+",")>=0)){
                			// Each qualifying key is returned with paras[1] in front of it.
                			sColKeys +=","+sPre+metaFld.Key;
                		}
                	}

                }
                if(sColKeys.length()>0)
                	sColKeys = StringUtil.mid(sColKeys, 1);
                
                
				ui.setActiveGrid(lActiveGrid);
				
				// The comma list is split into a String array for the caller.
				return StringUtil.split(sColKeys, ",");
			}
		}
		mapFuncImpl.put("GetWagePrintColKeys".toLowerCase(), new GetWagePrintColKeysImpl());
		
		class  SetRowNoShowImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				int lGrid = VariantConvertor.toInt(paras[0]);
				int lRow  = VariantConvertor.toInt(paras[1]);
				
				// The caller's active grid and row are saved and restored around setRowNoShown.
				int oldGridIndex = ui.getActiveGrid();
				int oldRowIndex = ui.getActiveRow();
				
				ui.setRowNoShown(lGrid, lRow);

				ui.setActiveGrid(oldGridIndex);
				ui.setActiveRow(oldRowIndex);
				return true;
			}
				
		}
		
		mapFuncImpl.put("SetRowNoShow".toLowerCase(), new SetRowNoShowImpl());
		
		class ERAF_UpdateAssetDepInfo  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return ERAF_UpdateAssetDepInfo(ui, paras);
			}
		}
		mapFuncImpl.put("ERAF_UpdateAssetDepInfo".toLowerCase(), new ERAF_UpdateAssetDepInfo());
		
		//获取单据中已引用的工资项目
		class Eraf_GetUsedLinkWageItem  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModWageItem.GetUsedLinkWageItem(App.getEnv(ui),paras);
			}
		}
		mapFuncImpl.put("Eraf_GetUsedLinkWageItem".toLowerCase(), new Eraf_GetUsedLinkWageItem());
		
		class GetCurNativeValue  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return GetCurNativeValue(ui, paras);
			}
		}
		mapFuncImpl.put("GetCurNativeValue".toLowerCase(), new GetCurNativeValue());
		
		class GetCurPeriodSql  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return GetCurPeriodSql(ui, paras);
			}
		}
		mapFuncImpl.put("GetCurPeriodSql".toLowerCase(), new GetCurPeriodSql());
		
		class GetCurPeriodResult  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return GetCurPeriodResult(ui, paras);
			}
		}
		mapFuncImpl.put("GetCurPeriodResult".toLowerCase(), new GetCurPeriodResult());
		
		class GetExpandMonthtoCN  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return GetExpandMonthtoCN(ui, paras);
			}
		}
		mapFuncImpl.put("GetExpandMonthtoCN".toLowerCase(), new GetExpandMonthtoCN());
		
		class GetFAGelTableSql  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return GetFAGelTableSql(ui, paras);
			}
		}
		mapFuncImpl.put("GetFAGelTableSql".toLowerCase(), new GetFAGelTableSql());
		
		//按行累计折旧额,最后一行取总折旧额减去前面各行之和
		class DepreResetRemainValueImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Arguments: grid index, total depreciation and the field holding each row's
				// amount.
				int lCurGrid = VariantConvertor.toInt(paras[0]);
				double CurDepre = VariantConvertor.toDouble(paras[1]);
				String targetFldKey = VariantConvertor.toString(paras[2]);
				
				int lOldActiveGrid = ui.getActiveGrid();
				int lOldActiveRow = ui.getActiveRow();
				ui.setActiveGrid(lCurGrid);
				double d = 0.0;
				// Sums the field over all rows before the last and writes total minus that sum
				// into the last row, so rounding differences land there: total 100 with 33.33 and
				// 33.33 above gives 33.34.
				for(int i=ui.getFirstDataRow();i<ui.getActiveGridRows();i++){
					ui.setActiveRow(i);
					if(i+1 == ui.getActiveGridRows()){
						d = CurDepre - d;
						ui.setValue(targetFldKey, Double.valueOf(d));
						break;
					}
					d += VariantConvertor.toDouble(ui.getValue(targetFldKey));
				}
				ui.setActiveGrid(lOldActiveGrid);
				ui.setActiveRow(lOldActiveRow);
				return true;
			}
		}
		mapFuncImpl.put("DepreResetRemainValue".toLowerCase(), new DepreResetRemainValueImpl());
		
		class SetFromExcelImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				// Sets static ModFormula state, so it applies to every later ModFormula evaluation
				// until set again.
				ModFormula.isFromExcel = VariantConvertor.toBool(paras[0]);
				ModFormula.sFromExcelPeriod = VariantConvertor.toInt(paras[1]);
			}	
		}
		mapFuncImpl.put("SetFromExcel".toLowerCase(), new SetFromExcelImpl());
		
		// 初始化系统信息数据
		class InitSysInfoDataImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				// The multi-corporation init formulas below each forward the arguments and Env to
				// one ModMultiCorpInitData method.
				ModMultiCorpInitData.InitSysData(paras, App.getEnv(ui), ui.getInstanceViewerMgr());
			}	
		}
		mapFuncImpl.put("InitSysInfoData".toLowerCase(), new InitSysInfoDataImpl());
		
		class UpdateVoucherTypeImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitVoucherTypeData(paras, App.getEnv(ui));
			}	
		}
		mapFuncImpl.put("UpdateVoucherType".toLowerCase(), new UpdateVoucherTypeImpl());
		
		//更新会计科目
		class UpdateAccountImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitAccountData(paras, App.getEnv(ui));
			}	
		}
		mapFuncImpl.put("UpdateAccount".toLowerCase(), new UpdateAccountImpl());
		
		//更新现金流量项目
		class UpdateCashItemImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitCashItemData(App.getEnv(ui), paras);
			}	
		}
		mapFuncImpl.put("UpdateCashItem".toLowerCase(), new UpdateCashItemImpl());
		
		//更新期初余额等
		class InitGlDataImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitGlData(paras, App.getEnv(ui));
			}	
		}
		mapFuncImpl.put("InitGlData".toLowerCase(), new InitGlDataImpl());
		
		//对集成的数据 落库
		class InitJCDataImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitJCDataImp(paras, App.getEnv(ui));
			}	
		}
		mapFuncImpl.put("InitJCData".toLowerCase(), new InitJCDataImpl());
		
		//对工资数据 落库
		class InitWageDataImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitWageDataImpl(paras, App.getEnv(ui));
			}	
		}
		mapFuncImpl.put("InitWageData".toLowerCase(), new InitWageDataImpl());
		
		//对税务系统数据 落库
		class InitTaxDataImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitTaxDataImpl(paras, App.getEnv(ui));
			}	
		}
		mapFuncImpl.put("InitTaxData".toLowerCase(), new InitTaxDataImpl());
		
		//对固定资产数据 落库
		class InitFaDataImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				ModMultiCorpInitData.InitFaDataImpl(paras, App.getEnv(ui));
			}	
		}
		mapFuncImpl.put("InitFaData".toLowerCase(), new InitFaDataImpl());
		
		class 	 GetBillKeyHasVchModelImpl implements IUIFunctionImpl{
			public String eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				int corpid = App.getEnv(ui).getCorpID();
				// Distinct bill keys that have voucher models for this corporation.
				String sSql = "Select Distinct(BillKey) as BillKey From ERA_ModelVoucherHead where corpid="+corpid;
				
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, App.getEnv(ui));
				rst.bkFirst();
				String sTemp="";
				String sTableKey;
				BillMetaTableCollection oTblCol = BillUIHelp.getBillMetaData().MetaTables;
				while(!rst.bkIsAfterLast()){
					sTableKey = rst.bkGetString("BillKey");
					// Each key becomes 'Caption,Key' using the meta table caption; pairs are
					// joined by ';'.
					sTemp += ";"+oTblCol.Item(sTableKey).Caption+","+sTableKey;
					rst.bkNext();
				}
				if(sTemp.length()>0)
					sTemp = StringUtil.mid(sTemp, 1);
				return sTemp;
			}
		}
		mapFuncImpl.put("GetBillKeyHasVchModel".toLowerCase(), new GetBillKeyHasVchModelImpl());
		
		
		class GetTableNameByKeyImpl implements IUIFunctionImpl{
			public String eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sTableKey = VariantConvertor.toString(paras[0]);
				String sRet ="";
				
				// An unknown bill key gives an empty string.
				if(BillUIHelp.getBillMetaData().MetaTables.exists(sTableKey)){
				BillMetaLinkedTable oTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sTableKey).getLinkedTable();
				String sTableName=",";
				// Of the fields No, BillDate, Status, Maker and HCORPID, each one present
				// contributes a column qualified by its table name.
				String[] aFldKey = StringUtil.split("No;BillDate;Status;Maker;HCORPID", ";");
				String sColumn = "";
				for(int l=0;l<aFldKey.length;l++){
					if(oTbl.MetaFields.exists(aFldKey[l])){
						BillMetaField oFld = oTbl.MetaFields.Item(aFldKey[l]);
						String sTblName = oTbl.getTableName(oFld.getDBLocation());
						// Table names are collected once each in the form ',T1,T2,'.
						if(StringUtil.instr(sTableName, ","+sTblName+",")==-1)
							sTableName +=sTblName+",";
						sColumn += ","+sTblName+"."+oFld.getDBColumnName();
					}
				}
				// Trims the outer commas: ',T1,T2,' becomes 'T1,T2'.
				sTableName = StringUtil.mid(sTableName, 1, sTableName.length()-2);
				String[] aTablName = StringUtil.split(sTableName, ",");
				sTableName = aTablName[0];
				// The first table is the base and every other table is joined to it on BillID.
				for(int l=1;l<aTablName.length;l++)
					sTableName +=" join "+aTablName[l]+" on "+aTablName[0]+".BillID="+aTablName[l]+".BillID";
				// For two tables the result looks like 'Select T1.BillID,T1.No,T2.Maker From T1
				// join T2 on T1.BillID=T2.BillID'.
				sRet = "Select "+aTablName[0]+".BillID,"+StringUtil.mid(sColumn, 1)+" From "+sTableName;
				}
				else
					sRet = "";
				return sRet;
			}
		}
		mapFuncImpl.put("GetTableNameByKey".toLowerCase(), new GetTableNameByKeyImpl());

		//给定单据key,获得物料字段key
		class GetVchMtlFldIDImpl implements IUIFunctionImpl{
			public String eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// The bill key is taken from the BillKey field of the current document; an empty
				// key gives an empty result.
				String sTablekey = VariantConvertor.toString(ui.getValue("BillKey"));
				if ("".equals(sTablekey))
					return "";
				BillMetaLinkedTable oTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sTablekey).getLinkedTable();
				String[] aFld = StringUtil.split("MtlID;Material;Mtl", ";");
				
				// Returns the first item-ID field whose key matches MtlID, Material or Mtl through
				// StringUtil.like, in the order the fields are enumerated.
				for(BillMetaField oFld:oTbl.MetaFields.values()){
					if(oFld.FieldType == EBillFieldType.ebftItemID){
						for(int i=0;i<aFld.length;i++)
							if(StringUtil.like(oFld.Key, aFld[i]))
								return oFld.Key;
					}
				}
				return "";
			}
		}
		mapFuncImpl.put("GetVchMtlFldID".toLowerCase(), new GetVchMtlFldIDImpl());
		
		class ImportBankDebitImpl  implements IUIFunctionImpl{
			public String eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// paras[0] is the bank format ID and paras[2] the file path; paras[1] is not read.
				int bankFormatID = (paras.length>0)?VariantConvertor.toInt((paras[0])):(0);
				String filepath = (paras.length>2)?paras[2].toString():"";
				// Both a non-zero format and a path are required, otherwise a BKError asks for
				// them.
				if ((bankFormatID != 0)&&(!filepath.equalsIgnoreCase("")))
				{
					ImportBankDebit imBank = new ImportBankDebit(bankFormatID,filepath, App.getEnv(ui));
					imBank.loadAllLine();
					// Parsed lines are written into the viewer's parent bill and the row count is
					// returned.
					imBank.setvalues(ui.getBillParent());
					return imBank.rstCountNumber();
				}
				throw new BKError("请设置电子对账单的路径或对账单格式");
			}
		}
		mapFuncImpl.put("ImportBankDebit".toLowerCase(), new ImportBankDebitImpl());
		//成本不平重算
		class BKCalCostImpl  extends UIFunctionImpl{
			public void eval(BillViewer ui,Object[] paras) throws Throwable{
				// The viewer and arguments go to modBKCB.
				modBKCB.BKCalCost(ui, paras);
			}
		}
		mapFuncImpl.put("BKCalCost".toLowerCase(), new BKCalCostImpl());
		// 按字典明细项目生成过滤SQL
 		class ERAF_GetDefineItemFilterImpl  implements IUIFunctionImpl{
			public String eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				Env env = App.getEnv(ui);
				// Fewer than two arguments give an empty string.
				if(paras.length<2)
					return "";
				//参数  paras[0] = 字典表名,paras[1] = 查询SQL,paras[2] = 是否取明细的字段名(可为空),paras[3] = 明细过滤条件(可为空)
				String sReturn = "";
				String sSQL = "";
				String sDicTableName = "";
				String sDBName = "";
				// Default detail condition applied inside each range; paras[3] replaces it when
				// non-empty.
				String sDicDetailFilter = "nodetype=0";
				
				sDicTableName = VariantConvertor.toString(paras[0]);
				if(paras.length>2)
					sDBName = VariantConvertor.toString(paras[2]);
				if(paras.length>3){
					String sTemp = VariantConvertor.toString(paras[3]);
					if(sTemp.length()>0)
						sDicDetailFilter = sTemp;
				}
				sSQL = VariantConvertor.toString(paras[1]);
				// The query in paras[1] must return tleft and tright, plus id and the column named
				// by paras[2] when that is given.
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize()>0){
					rst.bkBeforeFirst();
					int id = 0;
					int tleft = 0;
					int tright = 0;
					int isDetail =1;
					String sFilter = "";
					// Each row becomes a range over its nested-set bounds; with paras[2], rows
					// whose flag is 0 match only their own id. Rows (1,10) and (20,25) without
					// paras[2] give 'select id from T where (tleft>=1 and tright<=10) or
					// (tleft>=20 and tright<=25)'.
					while(rst.bkNext()){
						tleft = rst.bkGetInt("tleft");
						tright = rst.bkGetInt("tright");
						if(sDBName.length()>0){
							id = rst.bkGetInt("id");
							isDetail = rst.bkGetInt(sDBName);
							if(isDetail != 0)
								sFilter = "(tleft>="+tleft+" and tright<="+tright+" and "+sDicDetailFilter+")";
							else
								sFilter = "(id="+id+")";
						}
						else{
							sFilter = "(tleft>="+tleft+" and tright<="+tright+")";
						}
						if(sReturn.length()==0)
							sReturn = sFilter;
						else
							sReturn += " or "+sFilter;
					}
					// An empty query result leaves the return value empty instead of a SELECT.
					sReturn = "select id from "+sDicTableName+" where "+sReturn;
				}
				return sReturn;
			}
		}
		mapFuncImpl.put("ERAF_GetDefineItemFilter".toLowerCase(), new ERAF_GetDefineItemFilterImpl());
		
		
		
		/*
		 *  一次取得多个字典ID的借贷方向,返回 "id,方向;id,方向..."
		 *  参数1 : 字典key
		 *  参数2 : 字典ID串(逗号分隔)
		 *  参数3 : 查询方向的SQL
		 */
		class ERAF_SetDicDirectionImpl  implements IUIFunctionImpl{
			public String eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				Env env = App.getEnv(ui);
				String sRtr = "";
				// Needs dictionary key, ID list and the direction query; otherwise an empty
				// string.
				if(paras.length<3)
					return sRtr;
				String sDicKey = VariantConvertor.toString(paras[0]);
				String[] aID = StringUtil.split(VariantConvertor.toString(paras[1]),",");
				String sSQL = VariantConvertor.toString(paras[2]);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sDicKey);
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				int lDirection = 0;
				// Each ID must be numeric, since Integer.valueOf throws on anything else. The
				// output joins 'id,direction' pairs with ';', e.g. '5,1;8,-1'.
				for(String sID:aID){
					int lID = Integer.valueOf(sID);
					lDirection = pGetDirection(dic, rst, "id", lID, "Direction");
					if(sRtr.length()==0)
						sRtr = lID+","+lDirection;
					else
						sRtr += ";"+lID+","+lDirection;
				}
				return sRtr;
			}
			
			/**
			 * Same upward direction lookup as in Eraf_AlterMultiColRstByID: the nearest ancestor
			 * with a row supplies the direction, 0 when none does.
			 */
			private int pGetDirection(IDictionary dic,BKRowSet rst,String sDBName,int lDBValue,String sFindName )throws Throwable{
				int lDirection = 0;
				int lParentID = 0;
				String sFilter = sDBName+"="+lDBValue;
				rst.setFilter(sFilter);
				while(rst.bkSize() == 0){
					lParentID = Integer.valueOf(dic.getParentID(lDBValue));
					sFilter = sDBName+"="+lParentID;
					rst.setFilter(sFilter);
					lDBValue = lParentID;
					if(lParentID<=0)
						break;
				}
				if(rst.bkSize()>0){
					rst.bkFirst();
					lDirection = rst.bkGetInt(sFindName);
				}
				return lDirection;
			}
		}
		mapFuncImpl.put("ERAF_SetDicDirection".toLowerCase(), new ERAF_SetDicDirectionImpl());
		
		
		
		class ERAF_GetDicDirectionImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Fewer than two arguments give 0.
				if(paras.length<2)
					return 0;
				int lDirection = 0;
				String sDicDirection = VariantConvertor.toString(paras[0]);
				String sDicID = VariantConvertor.toString(paras[1]);
				String[] aDicDirection = StringUtil.split(sDicDirection,";");
				// Scans the 'id,direction' pairs built by ERAF_SetDicDirection; with '5,1;8,-1'
				// and ID '8' the result is -1, and an ID not listed gives 0.
				for(String sValue:aDicDirection){
					String[] aItem = StringUtil.split(sValue,",");
					if(aItem[0].equalsIgnoreCase(sDicID)){
						lDirection = Integer.valueOf(aItem[1]);
						break;
					}
				}
				return lDirection;
			}
		}
		mapFuncImpl.put("ERAF_GetDicDirection".toLowerCase(), new ERAF_GetDicDirectionImpl());
		
		//总账重新迁移公式
		class ERAF_GLMigrateImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				// Asks for confirmation first; any answer other than 1 returns true without
				// migrating.
				int hresult = ui.getUIExp().evaluateInt("MsgBox({确定要重新迁移总账的余额表吗？},1)", "请确认：");
				if(hresult != 1)
					 return true;
				Env env = App.getEnv(ui);
				String sSQL="";
				int lPeriodID=0,oldCorpID =0;
				Date dFilter = null;
				ArrayList<String> asTbl = new ArrayList<String>();
				String[] astrSQL = null;
				// Both balance tables are migrated, in this order.
				asTbl.add("VoucherBalance");    
				asTbl.add("VoucherNBalance");   
				BKRowSet rsCorp;
				for(int i=0;i<asTbl.size();i++){
					try{
						// The remigration statements for the table are fetched and run one by one
						// before the per-corporation migration.
						astrSQL = BillMidLib.MBillMigrate_ReMigrate(asTbl.get(i), env);
					}
					catch(Throwable e){
						throw e;
					}
					
					for(int j=0;j<astrSQL.length;j++){
						try{
							BillMidLib.MBillContext_DBQuery(astrSQL[j], env);
						}
						catch(Throwable e){
							throw e;
						}
					}
					// The current corporation is saved because env is switched to each corporation
					// in turn; it is restored after each table.
					oldCorpID = env.getCorpID();
				   	sSQL = "Select ID from GP_CORPORATION Where ID <> -1";	
					BKRowSet rs = BillMidLib.MBillContext_DBQuery(sSQL, env);
					rs.bkBeforeFirst();
					while(rs.bkNext()){
					     rsCorp = rs;
					     int corpID = rsCorp.bkGetInt("ID");
				    	 env.setCorpID(corpID);
				    	 //获取当前帐套当前期间
					     sSQL="Select CurrentPeriodID from ERA_Sysinfo Where corpID="+corpID;
						 BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
						 // Corporations without a SysInfo row, or whose current period has no
						 // period record, are skipped.
						 if(rst.bkSize()==0){
							 continue;
						 }
					     // On the first table only, balances after the current period are deleted;
					     // the migration then starts from the first day of that period.
					     lPeriodID = rst.bkGetInt(1);
					     //删除当前期间之后的余额
					     if(i==0)	//只在第一次删除
					    	 BillMidLib.MBillContext_DBQuery("delete from ERA_Balance where corpid="+corpID+" and periodid>"+lPeriodID, env);
			
					     //获取当前期间的第一天
					     sSQL = "Select StartDate from CP_Period Where ID = "+lPeriodID;
					     rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
						 if(rst.bkSize()==0)
							 continue;
					     dFilter = rst.bkGetDate(1);
					     
					     BillMidLib.MBillBalanceMigrate_BalanceMigrate(dFilter, asTbl.get(i), env);
					}
					env.setCorpID(oldCorpID);
				}
				// A completion box is shown and true returned.
				ui.getUIExp().evaluateInt("MsgBox({重新迁移完成！},0)", "提示");
				return true;
			}
		}
		mapFuncImpl.put("ERAF_GLMigrate".toLowerCase(), new ERAF_GLMigrateImpl());
		
		//在树形表格中上下移动行并打开该行单据
		class	ERAF_MoveTreeGridUpDownImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				int    inewGrid = 0;
				int    iMoveRow = 1;
				// paras[0] grid, default 0; paras[1] direction: 0 does nothing, negative moves up,
				// positive moves down.
				if(paras.length>0)
					inewGrid = VariantConvertor.toInt(paras[0]);
				if(paras.length>1)
					iMoveRow = VariantConvertor.toInt(paras[1]);
				if(iMoveRow==0)
					return true;
				
				ui.setActiveGrid(inewGrid); 
			    int iRow = ui.getBillForm().getFocusRow(inewGrid);
				if(iMoveRow<=0){
					int iLocatRow = iRow;
					// Moving up selects the nearest visible row above the focus row, or keeps the
					// focus row when none exists, then opens its bill.
					for(int i=iRow-1;i>=ui.getFirstDataRow();i--){
						boolean bIsVisible = ui.getBillUIForm().getRow(inewGrid, i).isVisible();
						if(bIsVisible){
							iLocatRow = i;
							break;
						}
					}
					ui.setActiveRow(iLocatRow);     
					ui.setFocusRow(iLocatRow);
					ui.evaluate("openBill(ID,TreeGridBillID)", "打开该行单据");
				}
				else{ 
					// Moving down happens only while the focus row is above the last data row.
					if(iRow<ui.getLastDataRow()){
						BKBookmark vBkmk = ui.getBookMark();
						// On a subtotal row the node is expanded and each descendant row shown;
						// nested subtotal rows add their child counts to both the index and the
						// bound, so their children are skipped but the rest of the subtree is
						// still covered.
						if(vBkmk != null && vBkmk.isSubTotal()){
							BillFormGrid2 oGrid2 = ui.getBillForm().getGrid(inewGrid);
							int iChildrenCount = oGrid2.getChildrenCount(iRow);
							oGrid2.expandRow(iRow);
							for(int i=iRow+1;i<=iRow+iChildrenCount;i++){
								int iIsShow = ui.getBillUIForm().pLineIsShow(inewGrid, i);
								if(iIsShow != 1)
									ui.getBillUIForm().showDtlLineByRow(inewGrid, null, i);
								BKBookmark vBk = ui.getBookMark(inewGrid, i);
								if(vBk !=null && vBk.isSubTotal()){
									int iTempChild = oGrid2.getChildrenCount(i);
									i+= iTempChild;
									iChildrenCount += iTempChild;
								}
							}
						}
						//先定位到第一行子节点
						ui.setActiveRow(iRow+1);
						ui.setFocusRow(iRow+1);
						ui.evaluate("openBill(ID,TreeGridBillID)", "打开该行单据");
					}
				}
				return true;
			}
		}
		mapFuncImpl.put("ERAF_MoveTreeGridUpDown".toLowerCase(), new ERAF_MoveTreeGridUpDownImpl());
	}

	/**
	 * Process-wide cache of query results under case-insensitive keys, shared by GetValueFromRst,
	 * ERAF_GetValueFromCachedData, ERAF_SetValueInCachedData and the removal formulas. Writes take
	 * the map's lock; reads do not.
	 */
	private static HashMapKeyIgnoreCase<BKRowSet> cachedRowSets = new HashMapKeyIgnoreCase<BKRowSet>();
	/**
	 * Pending SysInfo values: outer key '<data source>.<corporation ID>', inner map from SysInfo
	 * field key to value.
	 */
	private static HashMapKeyIgnoreCase<HashMapKeyIgnoreCase<Object>> _globalSysInfo = new HashMapKeyIgnoreCase<HashMapKeyIgnoreCase<Object>>();

	/* 按数据源和账套取系统信息缓存 */
	private static HashMapKeyIgnoreCase<Object> getCacheSysInfo(Env env) {
		// Keyed by data source and corporation so corporations on different databases never share
		// pending values.
		String sCorpInfo = env.getDSNWithNoPrefix() + "." + env.getCorpID();
		// Checked again under the lock so two threads cannot both install a fresh map for the same
		// key.
		if (!_globalSysInfo.containsKey(sCorpInfo)) {
			synchronized (_globalSysInfo) {
				if (!_globalSysInfo.containsKey(sCorpInfo)) {
					_globalSysInfo.put(sCorpInfo, new HashMapKeyIgnoreCase<Object>());
				}
			}
		}
		return _globalSysInfo.get(sCorpInfo);
	}

	/* 取当前账套 SysInfo 字典中的字段值 */
	public static Object getSysInfo(Env env, String key) throws Throwable {
		int corpID = env.getCorpID();
		HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
		// Pending values win: a key set with ERAF_SetSysInfo is returned before any database read.
		if (cache.containsKey(key)) {
			return cache.get(key);
		}
		int lID = 0;
		// The SysInfo record ID is cached in the Env under 'SysInfoId' plus the corporation ID, so
		// the query runs once per Env and corporation.
		if (StringUtil.isBlankOrNull(env.getEnvValue("SysInfoId" + corpID))) {
			String sSql = "select ID From Era_Sysinfo where CorpID=" + corpID;
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
			// A corporation without a SysInfo row is an error rather than a default.
			if (rst.bkSize() <= 0) {
				throw new BKError("Era_SysInfo 表中不存在当前账号的基础数据，请检查");
			}
			rst.bkFirst();
			lID = rst.bkGetInt("ID");
			env.setEnvValue("SysInfoId" + corpID, Integer.valueOf(lID));
		} else {
			lID = VariantConvertor.toInt(env.getEnvValue("SysInfoId" + corpID));
		}
		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "SysInfo");
		// The field value of that record comes from the SysInfo dictionary.
		return dic.getFieldValue(lID, key);
	}

	/* 不做任何处理、总是返回真的公式实现 */
	private class NoImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			return true;
		}

		public void add(String f) {
			UIFormula.mapFuncImpl.put(f.toLowerCase(), this);
		}
	}
	
	/**
	 * Appends the total-number summary for one period: smallest number, up to 100 missing numbers,
	 * and largest number.
	 */
	private String pGetVchTotalNoInfor(String sInfo,int lPeriodID,Env env) throws Throwable {
		BKRowSet       rst;
		int lngPre, lngCur, lngSub, lngLoop;
		boolean bHasEmptyNo;
		String  strResult, strResultT;
		
		lngLoop =0;
		rst = null;
		strResult  = sInfo;
		strResultT = "";

		String sSQL = "SELECT TotalNo FROM ERA_VOUCHERHEAD WHERE corpid=" + env.getCorpID() + " AND TotalNo>0 AND PERIODID=" + lPeriodID + " ORDER BY TotalNo";
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		// A result that is both after-last and before-first is empty, so sInfo comes back
		// unchanged.
		if (rst.bkIsAfterLast() && rst.bkIsBeforeFirst()) {
			return (strResult);
		}
		
		rst.bkFirst();
		lngPre      = rst.bkGetInt("TotalNo");
		strResult  += "最小凭证总号：" + lngPre + StringUtil.string(12, " ");
		strResultT += "空白凭证总号：";
		bHasEmptyNo = false;
		if (lngPre>1)
		{
			// Every number from 1 up to just below the smallest is listed as missing; this leading
			// run does not check the 100 limit.
			for (int i=1; i<lngPre; i++) {
				strResultT += i + ",";
				bHasEmptyNo = true;
				lngLoop     += 1;
			}
		}
		lngCur = 0;
		lngSub = 0;
		// Walks consecutive numbers and lists each gap, so 3, 4, 7 give missing 1, 2, 5, 6.
		// Listing stops once 100 gaps have been reported.
		while ((!rst.bkIsAfterLast()) && (lngLoop < 100)) { /*最多报告100个空白凭证总号 */
			rst.bkNext();
			if (!rst.bkIsAfterLast()) {
				lngCur  = rst.bkGetInt("TotalNo");
				lngSub = lngCur - lngPre;
				if (lngSub>1) {
					for (int i=1; i<lngSub && lngLoop<100; i++) {
						strResultT += (lngPre + i) + ",";
						
						lngLoop     += 1;
						bHasEmptyNo = true;
					}
				}
				lngPre = lngCur;
			}
		}
		
		// If listing stopped early the cursor is still on a row and jumps to the last one;
		// otherwise it stepped past the end and moves back one to read the largest number.
		if (!rst.bkIsAfterLast()) {
			rst.bkLast();
		} else {
			rst.bkPrevious();
		}
		if (!bHasEmptyNo) {
			strResultT += "无";
		} else {
			// Drops the comma after the last missing number.
			strResultT = StringUtil.left(strResultT, strResultT.length() -1);
		}
		strResult = strResult + "最大凭证总号：" + rst.bkGetInt("TotalNo") + "\n";
		if (!strResultT.equals("")) {
			strResult += strResultT;
		}
		return strResult;
	}
	
	/**
	 * Same report for one voucher type's numbers in the period; a type without vouchers gets a
	 * line naming the period instead.
	 */
	private String pGetOneVchTypeNo(Env env,int lPeriodID,int lVchtypeId) throws Throwable {
		String strResult = "";
		int    lngLoop = 0;
		int    lngCur = 0;
		int    lngPre = 0;
		String strResultB = "";
		String sSQL = "SELECT VoucherTypeNo FROM ERA_VOUCHERHEAD WHERE corpid="+env.getCorpID()+"" +
				" and VoucherTypeNo>0 AND PERIODID=" + lPeriodID +" AND VoucherTypeId=" + lVchtypeId + 
				" ORDER BY VoucherTypeNo";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		boolean bHasEmptyNo = false;
		// Non-empty unless the cursor is both before-first and after-last.
		if ((!rst.bkIsAfterLast()) || (!rst.bkIsBeforeFirst())) {
			rst.bkFirst();
			lngPre      = rst.bkGetInt("VoucherTypeNo");
			strResult  += "最小凭证编号：" + lngPre +""+StringUtil.string(12, " ");
			strResultB += "空白凭证编号：";
			
			if (lngPre > 1) {
				for (int i=1; i<lngPre; i++) {
					strResultB += i + ",";
					bHasEmptyNo = true;
					lngLoop += 1;
				}
			}
			
			// Same gap walk as the total-number report, capped at 100 after the leading run.
			while ((!rst.bkIsAfterLast()) && (lngLoop < 100)) { //最多报告 100 个空白凭证编号
				rst.bkNext();
				if (!rst.bkIsAfterLast()) {
					lngCur = rst.bkGetInt("VoucherTypeNo");
					int lngSub = lngCur - lngPre;
					
					if (lngSub > 1) {
						for (int i=1; i<lngSub && lngLoop<100; i++) { //最多报告 100 个空白凭证编号
							strResultB += (lngPre + i) +",";
							bHasEmptyNo = true;
							lngLoop += 1;
						}
					}
					lngPre = lngCur;
				}
			}
			if (!bHasEmptyNo) {
				strResultB += "无";
			} else {
				strResultB = StringUtil.left(strResultB, strResultB.length()-1);
			}
			if (!rst.bkIsAfterLast()) {
				rst.bkLast();
			} else {
				rst.bkPrevious();
			}
			strResult += "最大凭证编号：" + rst.bkGetInt("VoucherTypeNo") + "\n";
		}
		if (strResult.equals("")) {
			// No rows: the period ID is followed by the no-vouchers text.
			strResult = strResult + lPeriodID + "会计期 "+"没有凭证"+"\n";
		} else {
			if (!strResultB.equals("")) {
				strResult = strResult + strResultB + "\n";
			}
		}
		rst = null;
		return strResult;
	}
	
	/*凭证字检查*/
	private boolean pVoucherTypeCheck(BillViewer ui,String sDicName,String sValue1,String sValue2) throws Throwable {
		// Either list empty means there is nothing to compare.
		if ((sValue1.length()==0) || (sValue2.length()==0)) {
			return true;
		}

		String sp = ";";
		String[] v1 = StringUtil.split(sValue1, sp);
		String[] v2 = StringUtil.split(sValue2, sp);

		/*不能存在相同的凭证字 */
		for(int i = 0; i<v1.length; i++) {
			for(int j = 0; j <v2.length ; j++) {
				// Fails if either list contains -1 or the two lists share an ID.
				if ((v1[i].equals("-1")) || (v2[j].equals("-1")) || (v1[i].equals(v2[j]))) {
					return false;
				}
			}
		}

		IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sDicName);
		/*不能存在上下级的凭证字*/
		for(int i = 0; i<v1.length; i++) {
			// Fails if any ancestor of an ID in the first list appears in the second list; type 3
			// whose parent is 5 conflicts with a second list holding 5.
			for (int v = Integer.valueOf(dic.getParentID(VariantConvertor.toInt(v1[i]))) ;v > 0;v = Integer.valueOf(dic.getParentID(v))) {
				for(int j = 0; j <v2.length ; j++) {
					if (v == VariantConvertor.toInt(v2[j])) {
						return false;
					}
				}
			}
		}
		// The same ancestor test in the other direction.
		for(int i=0; i<v2.length; i++) {
			for (int v = Integer.valueOf(dic.getParentID(VariantConvertor.toInt(v2[i]))) ;v > 0; v = Integer.valueOf(dic.getParentID(v))) {
				for(int j=0; j<v1.length; j++) {
					
					if (v == VariantConvertor.toInt(v1[j])) { 
						return false;
					}
				}
			}
		}
		return true;
	}
	
	/*凭证科目模板检查*/
	private boolean pVoucherModeCheck(BillViewer ui,String sKey) throws Throwable {
		
		Env env = App.getEnv(ui);
		// The template ID comes from the field named by sKey; a negative value disables the check.
		int lVoucherTypeID = VariantConvertor.toInt(ui.getValue(sKey));
		if (lVoucherTypeID < 0) {
			return true; //模板字典为空时,表示不检查
		}
		BKRowSet rstCur = ui.getBillDoc().rstData();

		if(rstCur.bkSize() <= 0) {
			return true; //如果该表无记录直接返回真	
		}
		
		// Each template row carries a direction and 'Have' and 'NoHave' account lists.
		String sSQL = "select Direction,Have,NoHave from ERA_VoucherTypeCheck where id="+lVoucherTypeID;
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if(rst.bkSize() <= 0) {
			return true; //如果该模板字典无记录直接返回真	
		}
		
		String sBackRstStatus = rstCur.getRowSetStatus();
		rst.bkFirst();
		
		while(!rst.bkIsAfterLast()) {
			int lDirection = VariantConvertor.toInt(rst.bkGetInt("Direction"));
			String sHaveValue =  VariantConvertor.toString(rst.bkGetString("Have"));
			String sNoHaveValue = VariantConvertor.toString(rst.bkGetString("NoHave"));
			
			IDictionary dicAccount = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), "Account");
			boolean bHave = false;
			
			// Direction 0 checks all lines; any other value only lines with that VDirection.
			if(lDirection == 0) {
				rstCur.setFilter("");
			}
			else {
				rstCur.setFilter("VDirection="+lDirection);
			}
			rstCur.bkFirst();
			
			for(int i=0;i< rstCur.bkSize();i++) {
				int lAccountID = rstCur.bkGetInt("AccountId");
				
				// For each line the account and each ancestor are tested: any of them in NoHave
				// fails at once; any in Have, or an empty or -1 Have list, satisfies the template
				// row.
				do {
					if(StringUtil.isBlankOrNull(sHaveValue) || sHaveValue.equals("-1")) {
						bHave = true;
					}
					if(!bHave && pListHasID(sHaveValue, lAccountID)) {
						bHave = true;
					}
					
					if(!StringUtil.isBlankOrNull(sNoHaveValue) && !sNoHaveValue.equals("-1")) {
						if(pListHasID(sNoHaveValue, lAccountID)) {
							// The row set state is restored on every exit path.
							rstCur.setRowSetStatus(sBackRstStatus);
							return false;
						}
					}
					
					lAccountID = Integer.valueOf(dicAccount.getParentID(lAccountID));
				}
				while(lAccountID > 0);
				rstCur.bkNext();
			}
			
			rst.bkNext();
			
			// bHave starts false for each template row, so each row needs at least one matching
			// line among the lines it checks.
			if(!bHave) {
				rstCur.setRowSetStatus(sBackRstStatus);
				return false;
			}
		}
		
		rstCur.setRowSetStatus(sBackRstStatus);
		return true;
	}
	
	/*科目余额上限检查*/
	private boolean pBalCheck(BillViewer ui, int lngCurPeriodID) throws Throwable {

		Env env = App.getEnv(ui);
		String strErr = "";
		HashMap<String, Double> map = new HashMap<String, Double>();
		ArrayList<String> akeys = new ArrayList<String>();
		String skey = null;
		String sAccountID = null;
		BKRowSet rstCur = ui.getBillDoc().rstData();

		int iLimitType = 0;
		double dMoney = 0.0;
		if(rstCur.bkSize() == 0) {
			return true;
		}

		IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "Account");
		RefParameter<Integer> refLocation = new RefParameter<Integer>();
		boolean hasCorpID = false;
		hasCorpID = oDic.getMetaTable().MetaFields.dbColumnExist("corpID", refLocation);
		rstCur.bkFirst();
		
		while(!rstCur.bkIsAfterLast()) {
			int lngAccountID = rstCur.bkGetInt("AccountId");
			sAccountID = VariantConvertor.toString(lngAccountID);
			// LimitType 1 is an upper limit; any other value is treated as a lower limit.
			iLimitType = rstCur.bkGetInt("LimitType") == 1 ? 1 : 0;
			dMoney =  rstCur.bkGetDouble("ControlMoney");
			
			// The key '<account>_<type>' rejects two upper or two lower limits for one account.
			skey = lngAccountID + "_" + iLimitType;
			if(map.containsKey(skey)) {
				String sCode = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
				String sName = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));
				strErr = "科目余额设置错误:‘" + sCode + " " + sName+"’科目设置了多条" + (iLimitType == 1 ? "上限" : "下限") + "记录,请修正!";
				throw new BKError(strErr); /*科目余额上下限超过一条的数据 */
			}
			map.put(skey, dMoney);

			if(!akeys.contains(sAccountID)) {
				akeys.add(sAccountID);
			}
				
			// Balance used for comparison: the period's closing balance plus voucher movements in
			// later periods, summed per account, then multiplied by the account's direction.
			String sSQL = "select AccountID,sum(NativeMoney_E) as NativeMoney_E,Code,Name,Direction From (select AccountId,sum(NativeMoney_E)  as NativeMoney_E ,Code,Name ,Direction from era_nbalance a left join ERA_Account b on a.accountid=b.id Where Periodid = "+lngCurPeriodID+" and accountid="+lngAccountID+" and a.corpid="+env.getCorpID()+" and b.corpid="+env.getCorpID()+" group by accountid"+
						  " union select AccountID ,Sum(VDirection * NativeMoney) as NativeMoney_E,Code,Name,Direction  From Era_VoucherHead h join Era_VoucherDtl d on h.BillID=D.BillID join Era_Account a " +
						  " on d.AccountID=A.ID where PeriodID>"+lngCurPeriodID+" and accountid="+lngAccountID+" and h.corpid="+env.getCorpID()+" and a.corpid="+env.getCorpID()+" group"+
						  " by accountid) a Group by Accountid";
			BKRowSet rsttemp = BillMidLib.MBillContext_DBQuery(sSQL, env);
			
			if(rsttemp.bkSize()>0) {
				String sCode = rsttemp.bkGetString("Code");
				String sName = rsttemp.bkGetString("Name");
				Double ret = rsttemp.bkGetDouble("NativeMoney_E")*rsttemp.bkGetInt("Direction");

				// An upper limit below the balance, or a lower limit above it, adds a message;
				// with balance 700, upper limit 600 fails.
				if(iLimitType == 1) {
					if(dMoney < ret) {
						strErr += "科目"+sCode+sName+"的上限金额:"+dMoney+"，已小于该科目余额:"+rsttemp.bkGetDouble("NativeMoney_E");
					}
				}
				else {
					if(dMoney > ret) {
						strErr += "科目"+sCode+sName+"的下限金额:"+dMoney+",已大于该科目余额:"+rsttemp.bkGetDouble("NativeMoney_E");
					}
				}
			}
			rstCur.bkNext();
		}
		double uplimit = 0.0 , downlimit = 0.0;
		// Accounts with both limits must not have the upper below the lower.
		for(int i = 0 ;i < akeys.size(); i++) {
			skey = akeys.get(i);
			if(map.containsKey(skey + "_0") && map.containsKey(skey + "_1")) {
				uplimit = map.get(skey + "_1");
				downlimit = map.get(skey + "_0");
				if(uplimit < downlimit) {
					String sCode = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + skey + ",Code)"));
					String sName = VariantConvertor.toString(ui.evaluateUIExp("GetItemPropByID(Account," + skey + ",Name)"));
					strErr = "科目:'"+sCode+" "+sName+"'设置的上限金额不可以小于下限金额,请修正!";
					throw new BKError(strErr);
				}
			}
		}
		
		// Collected balance violations are raised together.
		if(strErr.length()>0) {
			throw new BKError(12345, "", "科目余额设置错误" + strErr);
		}
		return true;
	}
	
	private double pGetVchTotalNativeMoney(BKRowSet rst,int lDirection,Map <String ,Double> map) throws Throwable {
		double ret = 0;

		rst.bkFirst();
		// The account is read from the first row; an empty filter result leaves it null and
		// nothing is subtracted.
		String sAccountID = rst.bkIsAfterLast() ? null : rst.bkGetString("AccountID");
		while(!rst.bkIsAfterLast()) {
			double v = 0;
			v = rst.bkGetDouble("NativeMoney");
			v = v * ((double)rst.bkGetInt("VDirection"));
			v = v * ((double)lDirection);
			ret += v;
			rst.bkNext();
		}
		if(sAccountID != null && map.get(sAccountID)!=null){
			ret -= map.get(sAccountID);
		}
		
		return ret;
	}
	// Checks the voucher lines against the account control limits: single amount,
	// period amount and closing balance; violations are shown in a message box.
	private boolean pUIYEControl(BillViewer ui, int lngCurPeriodID) throws Throwable {
		Env env=App.getEnv(ui); 
		String sSQL="";
		String strErr="",sRstStatus="",AccountIDs="",sCode = null,sName = null;
		boolean HasAssCtrl=false,bPass=false;
		boolean DoZeroAna=false;//避免Ana=0重复命中的最后累计时候会被修改多次
		double dNativeMoney=0;
		//用来检查会计科目,次这里要用上所有的科目
		BKRowSet rst = ui.getBillDoc().rstData();
		// Nothing to check without voucher lines.
		if (rst == null || rst.bkSize() == 0) return true;
		//按科目累计原始金额（乘以借贷方向）
        Map<String, Double> _tempmap = new HashMap();
		// With deleted rows visible, the pre-edit amount times pre-edit direction of every stored
		// row is summed per pre-edit account; new rows are skipped, so the map holds what the
		// database already contains.
		rst.bkSetShowDeleted(true);//这里求的是原始值，所以只能用原始值
		while(!rst.bkIsAfterLast()){//先算一下本期发生额
			if(!rst.isAddnew()){
				String key = rst.bkGetOriginalValue("AccountID").toString();
				if(_tempmap.containsKey(key)){
                    _tempmap.put(key, _tempmap.get(key)+rst.bkGetOriginalDouble("NativeMoney")*rst.bkGetOriginalInt("VDirection"));
                }else{
                	_tempmap.put(key, rst.bkGetOriginalDouble("NativeMoney")*rst.bkGetOriginalInt("VDirection"));
                }
			}
			rst.bkNext();
		}
		// Deleted rows are hidden again before the checks, which use current values.
		rst.bkSetShowDeleted(false);
		sRstStatus=rst.getRowSetStatus();
		rst.bkFirst();	
		Object[][] avAccID =null;
		Map<String, String> cAccoutID=new HashMap();//科目

		avAccID = rst.getRows(null, null, "AccountID");
		
		// Distinct account IDs are collected, each validated as numeric before it goes into the IN
		// list.
		for (int i = 0; i < avAccID[0].length; i++) {
			if(!cAccoutID.containsKey(avAccID[0][i])){
				String sAccID = pCheckNumericID(avAccID[0][i].toString());
				cAccoutID.put(sAccID, sAccID);
				AccountIDs = AccountIDs + "," + sAccID;
			}
		}
		
		//1-获取辅助核算信息
		IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "Account");
		RefParameter<Integer> refLocation = new RefParameter<>();
		boolean hasCorpID=false;
		hasCorpID=oDic.getMetaTable().MetaFields.dbColumnExist("corpID", refLocation);	
		//去掉第一个,分割符
		AccountIDs=AccountIDs.substring(1);
	
		BKRowSet rstYECon = null;
		BKRowSet rstparent = null;
		BKRowSet rstFS = null;
		BKRowSet rstYE = null;
		// Control rows for the accounts; a limit whose control flag is not 1 becomes 99999999 or
		// -99999999 so it never fails.
		sSQL = "select a.Account as AccountID,a.Ana,a.Dealer,a.Item,a.Material,a.WareHouse,a.Department,a.Employee,"
				+ "case when Control_1=1 then a.UpperLimit_1 else 99999999 end " 
				+ " UpperLimit_1,"
				+ "case when Control_1_1=1 then a.LowerLimit_1 else -99999999 end "
				+ " LowerLimit_1,"
				+ "case when Control_2=1 then a.UpperLimit_2 else 99999999 end "
				+ " UpperLimit_2,"
				+ "case when Control_2_1=1 then a.LowerLimit_2 else -99999999 end"
				+ " LowerLimit_2,"
				+ "case when Control_3=1 then a.UpperLimit_3 else 99999999 end "
				+ " UpperLimit_3,"
				+ "case when Control_3_1=1 then a.LowerLimit_3 else -99999999 end"
				+ " LowerLimit_3,b.Code,b.Name,b.Direction from ERA_YEControl_ a left join ERA_Account b on a.account=b.id and a.account in ("
				+ AccountIDs + ")";
		if (hasCorpID) 			sSQL = sSQL + " where b.corpid=" + env.getCorpID() ;
		
		rstYECon = BillMidLib.MBillContext_DBQuery(sSQL, env);
		//增加IsItem，IsDealer，IsEmployee，IsWareHouse，IsMaterial,IsDepartment的条件		
		sSQL="select id as AccountID,code,name,IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem from ERA_Account where id in("+ AccountIDs + ")";
		if (hasCorpID) 			sSQL = sSQL + " and corpid="+ env.getCorpID() ;
		
		BKRowSet RstAccount = BillMidLib.MBillContext_DBQuery(sSQL, env);
		// Parallel arrays by analysis index 1 to 6: account flag column, voucher column,
		// control-row key column, item table. Index 0 is empty, so Ana i matches array index i;
		// Ana 4 uses IsDealer, DealerId, Dealer and cp_dlr.
		String aAccountAss[]= ",IsMaterial,IsWarehouse,IsEmployee,IsDealer,IsDepartment,IsItem".split(",");
		String aVoucherAss[]= ",MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId".split(",");
		String aAssKey[]= ",Material,WareHouse,Employee,Dealer,Department,Item".split(",");
		String aAssTbl[]= ",cp_mtl,cp_WareHouse,cp_Employee,cp_dlr,cp_Department,cp_Item".split(",");
		Iterator<String> it = cAccoutID.keySet().iterator();
		// Pass 1: each line's amount against the _1 limits.
		while(it.hasNext()){
            String value = it.next();
			rst.setFilter("AccountID="+value);
			rstYECon.setFilter("AccountID="+value);
			RstAccount.setFilter("AccountID="+value);
			rst.bkFirst();
			//根据单据行的金额，是否有ana限制，依次匹配规则
			while(!rst.bkIsAfterLast()){
				if (rstYECon.bkSize() > 0){
					rstYECon.bkFirst();
					sCode = rstYECon.bkGetString("code");
					sName = rstYECon.bkGetString("name");
					HasAssCtrl=false;
					bPass = true;
					for(int i=1;i<aAccountAss.length;i++){
						if(RstAccount.bkGetInt(aAccountAss[i])==1){
							HasAssCtrl=true;
							dNativeMoney = rst.bkGetDouble("NativeMoney");
							//取辅助项的上级id
							rstYECon.bkFirst();
							// The parent of the line's analysis item is read so a control row set
							// on the parent also applies to the line.
							rstparent=BillMidLib.MBillContext_DBQuery("select parentid from "+aAssTbl[i]+" where id="+rst.bkGetInt(aVoucherAss[i]), env);	
		 					rstparent.bkFirst();
							int parentid=rstparent.bkGetInt("parentid");
							while(!rstYECon.bkIsAfterLast()){
								// && binds tighter than ||: a row matches when it is for this
								// analysis and the line's item or its parent, or when its Ana is
								// 0.
								if(rstYECon.bkGetInt("Ana")==i && 
										rstYECon.bkGetInt(aAssKey[i])==rst.bkGetInt(aVoucherAss[i]) 
										|| rstYECon.bkGetInt("Ana") == 0 
										|| rstYECon.bkGetInt("Ana")==i && 
										rstYECon.bkGetInt(aAssKey[i])==parentid ){
									bPass = dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_1") 
										    && dNativeMoney>=rstYECon.bkGetDouble("LowerLimit_1");
									if (!bPass)	strErr = strErr +" 科目控制："+sCode+" "+sName+" 的单笔发生额不在设置范围内，请修正 "+"\r\n";
								}
								rstYECon.bkNext();
							}					
						}
					}
					// Accounts without analysis flags compare each line with the first control row
					// only.
					if(!HasAssCtrl){
						dNativeMoney = rst.bkGetDouble("NativeMoney");
						rstYECon.bkFirst();
					    bPass = dNativeMoney <=rstYECon.bkGetDouble("UpperLimit_1") 
								&& dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_1");
					    if (!bPass)	strErr = strErr+" 科目控制："+sCode+" "+sName+" 的单笔发生额不在设置范围内，请修正 "+"\r\n";
					}
              	}
				rst.bkNext();
			}     		
		}
		// Templates for passes 2 and 3; the %s slots take the summed column and the account ID.
		String sSelect="select a.AccountId,sum(%s) as %s,b.Code,b.Name,b.Direction ";
		String sFrom=" from era_nbalance a left join ERA_Account b on a.accountid=b.id ";
		String sWhere=" Where a.corpid="+env.getCorpID()+" and Periodid="+lngCurPeriodID+" and a.accountid=%s";
		String sGroupBy=" group by a.accountid,b.code,b.name,b.Direction ";
		String sSUM="";
		String sTempKey;
		double dTempValue=0;
		HashMap mapYE=new HashMap();
		HashMap mapFS=new HashMap();
		rstYECon.setFilter("");
		// Pass 2: period amount against the _2 limits; accounts with direction 1 sum
		// NativeMoney_I, others NativeMoney_O.
		if (rstYECon.bkSize() > 0){
			it = cAccoutID.keySet().iterator();
			while(it.hasNext()){
                String value = it.next();
				rst.setFilter("AccountID="+value);
				rstYECon.setFilter("AccountID="+value);
				RstAccount.setFilter("AccountID="+value);
				if (rstYECon.bkSize() > 0){
					rstYECon.bkFirst();
					sCode = rstYECon.bkGetString("code");
					sName = rstYECon.bkGetString("name");
					int lDirection = rstYECon.bkGetInt("Direction"); 
					sSUM=lDirection==1?"NativeMoney_I":"NativeMoney_O";
					//本期发生额
					dTempValue=pGetVchTotalNativeMoney(rst,lDirection,_tempmap);
					String sSelectFS=String.format(sSelect,sSUM,sSUM);
					String sWhereFS=String.format(sWhere,value);
					HasAssCtrl=false;
					DoZeroAna=false;
					bPass=true;
					for(int i=1;i<aAccountAss.length;i++){
						if(RstAccount.bkGetInt(aAccountAss[i])==1){
							HasAssCtrl=true;
							rstYECon.bkFirst();
							while(!rstYECon.bkIsAfterLast()){
								if(rstYECon.bkGetInt("Ana")==i){
				 					rstparent=BillMidLib.MBillContext_DBQuery("select parentid from "+aAssTbl[i]+" where id="+rst.bkGetInt(aVoucherAss[i]), env);	
				 					rstparent.bkFirst();
									int parentid=rstparent.bkGetInt("parentid");
									if(rstYECon.bkGetInt(aAssKey[i])==rst.bkGetInt(aVoucherAss[i]) || 
											rstYECon.bkGetInt(aAssKey[i])==parentid ){
										// Balances are cached per account, column and item, so
										// repeated matches reuse one row set.
										sTempKey=value+"_FS_"+aVoucherAss[i]+"_"+VariantConvertor.toString(Integer.valueOf(rstYECon.bkGetInt(aAssKey[i])));
										if (!mapFS.containsKey(sTempKey)){
											sSQL=sSelectFS+",c."+aVoucherAss[i];
											sSQL=sSQL+sFrom+" left join ERA_BalAssProperty c on a.accountid=c.AccountID and " +
													"a.AssProperty=c.AssProperty ";
											sSQL=sSQL+ sWhereFS +" and c."+aVoucherAss[i]+"="+rst.bkGetInt(aVoucherAss[i]);
											sSQL=sSQL+ sGroupBy +" ,c."+aVoucherAss[i];
											rstFS=BillMidLib.MBillContext_DBQuery(sSQL, env);
											mapFS.put(sTempKey, rstFS);
										}else{
											rstFS=(BKRowSet)mapFS.get(sTempKey);
										}
										
										if(rstFS.bkSize()>0) 
										{
											rstFS.bkFirst();
											dNativeMoney=rstFS.bkGetDouble(sSUM);
											bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_2") 
													&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_2");			
											 // The voucher's change is added into the cached
											 // balance, so a later check with the same key sees
											 // the accumulated amount.
											 rstFS.bkUpdateDouble(sSUM,rstFS.bkGetDouble(sSUM)+dTempValue);
										}
										else //数据库没有值，界面上有这个行，也要做检查
										{
											bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_2") 
													&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_2");			
											// Without a stored balance the control row's limits
											// are narrowed by the change instead, which has the
											// same cumulative effect on later checks.
											rstYECon.bkUpdateDouble("UpperLimit_2",rstYECon.bkGetDouble("UpperLimit_2")-dTempValue);
											rstYECon.bkUpdateDouble("LowerLimit_2",rstYECon.bkGetDouble("LowerLimit_2")+dTempValue);
										}
										
									    if (!bPass) strErr = strErr +" 科目控制："+sCode+" "+sName+" 的本期发生额不在设置范围内，请修正"+"\r\n ";
									}	
								}else if (rstYECon.bkGetInt("Ana")==0 && !DoZeroAna){
									// Account-wide control rows (Ana 0) are evaluated only once
									// per account.
									DoZeroAna=true;
									sTempKey=value+"_FS_0" ;
									if (!mapFS.containsKey(sTempKey)){
										sSQL=sSelectFS+sFrom;
										sSQL=sSQL+ sWhereFS ;
										sSQL=sSQL+ sGroupBy ;
										rstFS=BillMidLib.MBillContext_DBQuery(sSQL, env);
										mapFS.put(sTempKey, rstFS);
									}else{
										rstFS=(BKRowSet)mapFS.get(sTempKey);
									}
									if(rstFS.bkSize()>0) {
										rstFS.bkFirst();
										dNativeMoney=rstFS.bkGetDouble(sSUM);
										bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_2") 
												&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_2");			
										 rstFS.bkUpdateDouble(sSUM,rstFS.bkGetDouble(sSUM)+dTempValue);
									}else{
										bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_2") 
												&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_2");			
										rstYECon.bkUpdateDouble("UpperLimit_2",rstYECon.bkGetDouble("UpperLimit_2")-dTempValue);
										rstYECon.bkUpdateDouble("LowerLimit_2",rstYECon.bkGetDouble("LowerLimit_2")+dTempValue);
									}
								    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的本期发生额不在设置范围内，请修正"+"\r\n ";
								}
								rstYECon.bkNext();
							}
						}
					}				
					// Accounts without analysis flags are checked once against the account-wide
					// balance.
					if (!HasAssCtrl){
						sTempKey=value+"_FS_0" ;
						if (!mapFS.containsKey(sTempKey)){
							sSQL=sSelectFS+sFrom;
							sSQL=sSQL+ sWhereFS ;
							sSQL=sSQL+ sGroupBy ;
							rstFS=BillMidLib.MBillContext_DBQuery(sSQL, env);
							mapFS.put(sTempKey, rstFS);
						}else{
							rstFS=(BKRowSet)mapFS.get(sTempKey);
						}
						if(rstFS.bkSize()>0) {
							rstFS.bkFirst();
							dNativeMoney=rstFS.bkGetDouble(sSUM);
							bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_2") 
									&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_2");			
							 rstFS.bkUpdateDouble(sSUM,rstFS.bkGetDouble(sSUM)+dTempValue);
						}else{
							bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_2") 
									&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_2");			
							rstYECon.bkUpdateDouble("UpperLimit_2",rstYECon.bkGetDouble("UpperLimit_2")-dTempValue);
							rstYECon.bkUpdateDouble("LowerLimit_2",rstYECon.bkGetDouble("LowerLimit_2")+dTempValue);
						}
					    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的本期发生额不在设置范围内，请修正 "+"\r\n";
					}				    
              	}
			}
		}
		
		rstYECon.setFilter("");
		
		// Pass 3 repeats pass 2 against the closing balance NativeMoney_E and the _3 limits, with
		// its own cache.
		if (rstYECon.bkSize() > 0){
			it = cAccoutID.keySet().iterator();
			while(it.hasNext()){
                    String value = it.next();
				rst.setFilter("AccountID="+value);
				rstYECon.setFilter("AccountID="+value);
				RstAccount.setFilter("AccountID="+value);
				if (rstYECon.bkSize() > 0){
					rstYECon.bkFirst();
					sCode = rstYECon.bkGetString("code");
					sName = rstYECon.bkGetString("name");
					int lDirection = rstYECon.bkGetInt("Direction"); 
					sSUM="NativeMoney_E";//期末余额
					//本期发生额
					dTempValue=pGetVchTotalNativeMoney(rst,lDirection,_tempmap);
					String sSelectYE=String.format(sSelect,sSUM,sSUM);
					String sWhereYE=String.format(sWhere,value);
					HasAssCtrl=false;
					DoZeroAna=false;
					bPass=true;
					for(int i=1;i<aAccountAss.length;i++){
						if(RstAccount.bkGetInt(aAccountAss[i])==1){
							HasAssCtrl=true;
							rstYECon.bkFirst();
							while(!rstYECon.bkIsAfterLast()){
								if(rstYECon.bkGetInt("Ana")==i){	
				 					rstparent=BillMidLib.MBillContext_DBQuery("select parentid from "+aAssTbl[i]+" where id="+rst.bkGetInt(aVoucherAss[i]), env);	
				 					rstparent.bkFirst();
									int parentid=rstparent.bkGetInt("parentid");
									if(rstYECon.bkGetInt(aAssKey[i])==rst.bkGetInt(aVoucherAss[i]) || 
											rstYECon.bkGetInt(aAssKey[i])==parentid ){
										sTempKey=value+"_YE_"+aVoucherAss[i]+"_"+VariantConvertor.toString(Integer.valueOf(rstYECon.bkGetInt(aAssKey[i])));
										if (!mapYE.containsKey(sTempKey)){
											sSQL=sSelectYE+",c."+aVoucherAss[i];
											sSQL=sSQL+sFrom+" left join ERA_BalAssProperty c on a.accountid=c.AccountID and " +
													"a.AssProperty=c.AssProperty ";
											sSQL=sSQL+ sWhereYE +" and c."+aVoucherAss[i]+"="+rst.bkGetInt(aVoucherAss[i]);
											sSQL=sSQL+ sGroupBy +" ,c."+aVoucherAss[i];
											rstYE=BillMidLib.MBillContext_DBQuery(sSQL, env);
											mapYE.put(sTempKey, rstYE);
										}else{
											rstYE=(BKRowSet)mapYE.get(sTempKey);
										}
										
										if(rstYE.bkSize()>0) 
										{
											rstYE.bkFirst();
											dNativeMoney=rstYE.bkGetDouble(sSUM);
											bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_3") 
													&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_3");			
											 rstYE.bkUpdateDouble(sSUM,rstYE.bkGetDouble(sSUM)+dTempValue);
										}
										else //数据库没有值，界面上有这个行，也要做检查
										{
											bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_3") 
													&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_3");			
											rstYECon.bkUpdateDouble("UpperLimit_3",rstYECon.bkGetDouble("UpperLimit_3")-dTempValue);
											rstYECon.bkUpdateDouble("LowerLimit_3",rstYECon.bkGetDouble("LowerLimit_3")+dTempValue);
										}
									    if (!bPass) strErr = strErr +" 科目控制："+sCode+" "+sName+" 的期末余额不在设置范围内，请修正"+"\r\n ";
									}	
								}else if (rstYECon.bkGetInt("Ana")==0 && !DoZeroAna){
									DoZeroAna=true;
									sTempKey=value+"_YE_0" ;
									if (!mapYE.containsKey(sTempKey)){
										sSQL=sSelectYE+sFrom;
										sSQL=sSQL+ sWhereYE ;
										sSQL=sSQL+ sGroupBy ;
										rstYE=BillMidLib.MBillContext_DBQuery(sSQL, env);
										mapYE.put(sTempKey, rstYE);
									}else{
										rstYE=(BKRowSet)mapYE.get(sTempKey);
									}
									if(rstYE.bkSize()>0) {
										rstYE.bkFirst();
										dNativeMoney=rstYE.bkGetDouble(sSUM);
										bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_3") 
												&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_3");			
										 rstYE.bkUpdateDouble(sSUM,rstYE.bkGetDouble(sSUM)+dTempValue);
									}else{
										bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_3") 
												&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_3");			
										rstYECon.bkUpdateDouble("UpperLimit_3",rstYECon.bkGetDouble("UpperLimit_3")-dTempValue);
										rstYECon.bkUpdateDouble("LowerLimit_3",rstYECon.bkGetDouble("LowerLimit_3")+dTempValue);
									}
								    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的期末余额不在设置范围内，请修正"+"\r\n ";
								}
								rstYECon.bkNext();
							}
						}
					}				
					if (!HasAssCtrl){
						sTempKey=value+"_YE_0" ;
						if (!mapYE.containsKey(sTempKey)){
							sSQL=sSelectYE+sFrom;
							sSQL=sSQL+ sWhereYE ;
							sSQL=sSQL+ sGroupBy ;
							rstYE=BillMidLib.MBillContext_DBQuery(sSQL, env);
							mapYE.put(sTempKey, rstYE);
						}else{
							rstYE=(BKRowSet)mapYE.get(sTempKey);
						}
						if(rstYE.bkSize()>0) {
							rstYE.bkFirst();
							dNativeMoney=rstYE.bkGetDouble(sSUM);
							bPass = dTempValue+dNativeMoney<=rstYECon.bkGetDouble("UpperLimit_3") 
									&& dTempValue+dNativeMoney >=rstYECon.bkGetDouble("LowerLimit_3");			
							 rstYE.bkUpdateDouble(sSUM,rstYE.bkGetDouble(sSUM)+dTempValue);
						}else{
							bPass = dTempValue<=rstYECon.bkGetDouble("UpperLimit_3") 
									&& dTempValue >=rstYECon.bkGetDouble("LowerLimit_3");			
							rstYECon.bkUpdateDouble("UpperLimit_3",rstYECon.bkGetDouble("UpperLimit_3")-dTempValue);
							rstYECon.bkUpdateDouble("LowerLimit_3",rstYECon.bkGetDouble("LowerLimit_3")+dTempValue);
						}
					    if (!bPass) strErr = strErr+" 科目控制："+sCode+" "+sName+" 的期末余额不在设置范围内，请修正"+"\r\n  ";
					}				    
              	}
			}
		}
		// Restores the row set and reports violations through a message box; the result is true
		// whether or not any were found.
		rst.setRowSetStatus(sRstStatus);
		if(strErr.length()>0)
		{
			ui.evaluateUIExp("msgbox({"+strErr+"})");
		}
		return true;
	
}

	// True when the ";" or "," separated list holds exactly this ID as one of its entries.
	private static boolean pListHasID(String sList, int lID) {
		String sID = String.valueOf(lID);
		// Splits on both ';' and ',' and compares trimmed entries exactly, so '12; 15,20' contains
		// 15 but not 1.
		for (String s : sList.split("[;,]")) {
			if (s.trim().equals(sID))
				return true;
		}
		return false;
	}

	// Account IDs are numeric keys; anything else is rejected before it is put into a query.
	private static String pCheckNumericID(String sID) {
		// Only the NumberFormatException of the BigDecimal matters; the untrimmed text is
		// returned.
		new java.math.BigDecimal(sID.trim());
		return sID;
	}

	private boolean pBalCheck4YEControl(BillViewer ui, int lngCurPeriodID) throws Throwable {
		Env env = App.getEnv(ui);
		String strErr = "";
		String skey =null ;
		HashMap<String, Double> map = new HashMap<String, Double>();
		boolean bTemp = false;
		BKRowSet rstCur = ui.getBillDoc().rstData();
		if (rstCur.bkSize() == 0)
			return true;
		// The stop field decides whether data violations throw or are only reported.
		boolean bStop = VariantConvertor.toBool(ui.getValue("stop"));
			
		//未设置约束时使用的最大/最小值
		double dMax = 99999999;
		double dMin = -99999999;

		String[] aAssKey = ",Material,WareHouse,Employee,Dealer,Department,Item".split(",");
		for (rstCur.bkFirst(); !rstCur.bkIsAfterLast(); rstCur.bkNext()) {
			int lngAccountID = rstCur.bkGetInt("Account");
			int lAna = rstCur.bkGetInt("Ana");
			// Key '<account>_<Ana>_<item>', the item read from the column for that analysis, or 0
			// for Ana 0; account 101, Ana 4 (Dealer) and item 37 give '101_4_37'.
			int lAnaDefaultValue = lAna == 0 ? 0 : rstCur.bkGetInt(aAssKey[lAna]);
			skey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;
			String sCode = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
			String sName = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));
			// Two rows with the same account, analysis and item are an error.
			if (map.containsKey(skey)) {
				strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’科目及其分析点设置了多条记录,请修正!";
				throw new BKError(strErr);
			}

			map.put(skey, 0.0D);
			// Six limits are stored per key, e.g. '101_4_37UpperLimit_1'; a limit whose control
			// flag is not 1 becomes 99999999 or -99999999.
			map.put(skey + "UpperLimit_" + 1, rstCur.bkGetInt("Control_" + 1) == 1 ? rstCur.bkGetDouble("UpperLimit_"
					+ 1) : dMax);
			map.put(skey + "UpperLimit_" + 2, rstCur.bkGetInt("Control_" + 2) == 1 ? rstCur.bkGetDouble("UpperLimit_"
					+ 2) : dMax);
			map.put(skey + "UpperLimit_" + 3, rstCur.bkGetInt("Control_" + 3) == 1 ? rstCur.bkGetDouble("UpperLimit_"
					+ 3) : dMax);

			map.put(skey + "LowerLimit_" + 1, rstCur.bkGetInt("Control_" + 1 + "_1") == 1 ? rstCur.bkGetDouble("LowerLimit_"
					+ 1) : dMin);
			map.put(skey + "LowerLimit_" + 2, rstCur.bkGetInt("Control_" + 2 + "_1") == 1 ? rstCur.bkGetDouble("LowerLimit_"
					+ 2) : dMin);
			map.put(skey + "LowerLimit_" + 3, rstCur.bkGetInt("Control_" + 3 + "_1") == 1 ? rstCur.bkGetDouble("LowerLimit_"
					+ 3) : dMin);
		}


		for (rstCur.bkFirst(); !rstCur.bkIsAfterLast(); rstCur.bkNext()) {
			int lngAccountID = rstCur.bkGetInt("Account");
			int lAna = rstCur.bkGetInt("Ana");
			int lAnaDefaultValue = lAna == 0 ? 0 : rstCur.bkGetInt(aAssKey[lAna]);
			skey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;

			String sDictName = null;
			String sCode = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
			String sName = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));

			String sParentKey = null;
			//与上层汇总项检查数据是否正确:即所有上级都符合最小/大值的包含规则
			//与上级检查
			sParentKey = lngAccountID + "_" + 0 + "_" + 0;
			// Every row other than the account-wide one must lie inside the account-wide row
			// '<account>_0_0': none of its upper limits higher and none of its lower limits lower.
			if (!skey.equalsIgnoreCase(sParentKey) && map.containsKey(sParentKey)  ) {
				bTemp = map.get(sParentKey + "UpperLimit_1") >= map.get(skey + "UpperLimit_1")
						&& map.get(sParentKey + "UpperLimit_2") >= map.get(skey + "UpperLimit_2")
						&& map.get(sParentKey + "UpperLimit_3") >= map.get(skey + "UpperLimit_3")
						&& map.get(sParentKey + "LowerLimit_1") <= map.get(skey + "LowerLimit_1")
						&& map.get(sParentKey + "LowerLimit_2") <= map.get(skey + "LowerLimit_2")
						&& map.get(sParentKey + "LowerLimit_3") <= map.get(skey + "LowerLimit_3");
				if (!bTemp) {
					strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’明细节点与汇总节点的数据不对应,请修正!";
					throw new BKError(strErr);
				}
			}
			// For a row with an item, each ancestor item in the dictionary that has its own row
			// must also contain this row's limits.
			if (lAna > 0 && lAnaDefaultValue > 0) {
				sDictName = aAssKey[lAna];
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sDictName);
				while (lAnaDefaultValue > 0) {
					lAnaDefaultValue = Integer.valueOf(dic.getParentID(lAnaDefaultValue));
					sParentKey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;
					if (map.containsKey(sParentKey)) {
						bTemp = map.get(sParentKey + "UpperLimit_1") >= map.get(skey + "UpperLimit_1")
								&& map.get(sParentKey + "UpperLimit_2") >= map.get(skey + "UpperLimit_2")
								&& map.get(sParentKey + "UpperLimit_3") >= map.get(skey + "UpperLimit_3")
								&& map.get(sParentKey + "LowerLimit_1") <= map.get(skey + "LowerLimit_1")
								&& map.get(sParentKey + "LowerLimit_2") <= map.get(skey + "LowerLimit_2")
								&& map.get(sParentKey + "LowerLimit_3") <= map.get(skey + "LowerLimit_3");
						if (!bTemp) {
							strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’明细节点与汇总节点的数据不对应,请修正!";
							throw new BKError(strErr);
						}
					}
				}
			}
		}
		/***********End  检查大小值约束的合法性**************************************/

		/************************************************************************************
		 * 以下为实际数据大小与约束制颗粒度检查	
		 */

		String sSQL, sWhere;
		BKRowSet rsttemp;
		for (rstCur.bkFirst(); !rstCur.bkIsAfterLast(); rstCur.bkNext()) {
			int lngAccountID = rstCur.bkGetInt("Account");
			int lAna = rstCur.bkGetInt("Ana");
			int lAnaDefaultValue = lAna == 0 ? 0 : rstCur.bkGetInt(aAssKey[lAna]);
			skey = lngAccountID + "_" + lAna + "_" + lAnaDefaultValue;
			String sCode = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Code)"));
			String sName = VariantConvertor.toString(ui
					.evaluateUIExp("GetItemPropByID(Account," + lngAccountID + ",Name)"));
			double dTempTotal = 0;
			//检查上下限卡控

		
			sSQL = "select " + ModFormula.SQLISNULL("Sum(NativeMONEY_E)",  "0", env) + " as Temp_Col from ERA_nBalance d ";
			sWhere = "where corpid=" + env.getCorpID() + " and PeriodID=" + lngCurPeriodID + " and d.AccountID="
					+ lngAccountID;
			if (lAna > 0 && lAnaDefaultValue > 0) {
				sSQL += " Join ERA_BalAssProperty h on d.AccountID=h.AccountID and d.AssProperty=h.AssProperty ";
				// The item column is the analysis key followed by 'id', e.g. Dealerid.
				sWhere += " and " + aAssKey[lAna] + "id=" + lAnaDefaultValue;
			}
			sSQL += sWhere;

			rsttemp = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rsttemp.bkSize() > 0) {
				rsttemp.bkFirst();
				dTempTotal = rsttemp.bkGetDouble("Temp_Col");
				bTemp = dTempTotal >= map.get(skey + "LowerLimit_" + 3)
						&& dTempTotal <= map.get(skey + "UpperLimit_" + 3);

				if (!bTemp) {
					strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’本期余额数据("+ VariantConvertor.toDouble(dTempTotal) +")不在设置的范围["
							+  VariantConvertor.toDouble(map.get(skey + "LowerLimit_" + 3)) + "," + VariantConvertor.toDouble( map.get(skey + "UpperLimit_" + 3)) + "]内,请修正!";
					// The text form of the unlimited bound is shown as ∞ in the message.
					strErr= strErr.replaceAll(String.valueOf(dMax), "∞" );
					// With stop set the first violation throws; otherwise the message is kept and
					// checking continues.
					if (bStop)
						throw new BKError(strErr);
				}
			}

			// The period amount uses NativeMONEY_I for accounts with direction 1 and NativeMONEY_O
			// otherwise, and must lie in the _2 range.
			int lDirection = VariantConvertor.toInt(ui.evaluateUIExp("GetItemPropByID(Account," + lngAccountID
					+ ",Direction)"));
			// 查询科目的方向，来匹配是将借方/贷方资取出.

			sSQL = "select " + ModFormula.SQLISNULL("Sum(" + (lDirection == 1 ? "NativeMONEY_I" : "NativeMONEY_O") + ")",  "0", env) + " as Temp_Col from ERA_nBalance d ";
			sWhere = "where corpid=" + env.getCorpID() + " and PeriodID=" + lngCurPeriodID + " and d.AccountID="
					+ lngAccountID;
			if (lAna > 0 && lAnaDefaultValue > 0) {
				sSQL += " Join ERA_BalAssProperty h on d.AccountID=h.AccountID and d.AssProperty=h.AssProperty ";
				sWhere += " and " + aAssKey[lAna] + "id=" + lAnaDefaultValue;
			}
			sSQL += sWhere;

			rsttemp = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rsttemp.bkSize() > 0) {
				rsttemp.bkFirst();
				dTempTotal = rsttemp.bkGetDouble("Temp_Col");
				bTemp = dTempTotal >= map.get(skey + "LowerLimit_" + 2)
						&& dTempTotal <= map.get(skey + "UpperLimit_" + 2);
				if (!bTemp) {
					strErr = "科目控制设置错误:‘" + sCode + " " + sName + "’本期余额数据("+  VariantConvertor.toDouble(dTempTotal) +")不在设置的范围["
							+  VariantConvertor.toDouble(map.get(skey + "LowerLimit_" + 2))  + "," + VariantConvertor.toDouble(map.get(skey + "UpperLimit_" + 2)) + "]内,请修正!";
					strErr= strErr.replaceAll(String.valueOf(dMax), "∞" );
					if (bStop)
						throw new BKError(strErr);
				}
			}
		}

		// Without stop only the last violation message is left in strErr, since each one replaces
		// the previous.
		if (strErr.length() > 0) {
			if (bStop)
				throw new BKError(12345, "", "科目余额设置错误" + strErr);
			if (App.isWebMid()) {
				// 转义后放入脚本字符串
				String sJsErr = strErr.replace("\\", "\\\\").replace("\"", "\\\"");
				App.addJavascriptList(ContextUtil.getContext(), "Ext.Msg.alert(\"警告\",\"" + sJsErr + "\")");
				return true;
			}
			// On the desktop a translated dialog is shown; the check still returns true.
			JOptionPaneEx.showMessageDialog(null, App.t(strErr));
		}
		return true;

	}

	private Object pGetValueFromCachedData(Object[] paras, Env env) throws Throwable {
		Object result = null;
		String sSQL = null;
		String sKey = null;
		boolean bJustFirstRstValue = false;
		int iType = 0;
		// Arguments: column, cache key, SQL (used only the first time the key is seen), filter,
		// optional first-only flag, optional index fields.
		String sFldName = VariantConvertor.toString(paras[0]);

		sKey = VariantConvertor.toString(paras[1]);

		if (cachedRowSets.containsKey(sKey) == false) {
			sSQL = VariantConvertor.toString(paras[2]);
			synchronized (cachedRowSets) {
				cachedRowSets.put(sKey, BillMidLib.MBillContext_DBQuery(sSQL, true, false, env));
			}
		}
		BKRowSet rst = cachedRowSets.get(sKey);
		String indexFields = null;
		if (paras.length > 5)
			indexFields = VariantConvertor.toString(paras[5]);

		// setFilter returns bookmarks of the matching rows, which the reads below use.
		BKBookmark[] bkmks = rst.setFilter(VariantConvertor.toString(paras[3]), indexFields);

		int iIndex = rst.findColumn(sFldName);
		// The JDBC type of the column decides how several matches are combined.
		iType = rst.getMetaData().getColumnType(iIndex);

		if (bkmks != null && bkmks.length > 0) {
			// paras[4] equal to 1 or 'true' returns only the first match.
			if (paras.length > 4)
				bJustFirstRstValue = (VariantConvertor.toInt(paras[4]) == 1)
						|| (VariantConvertor.toString(paras[4]).toLowerCase().equals("true"));

			if (bJustFirstRstValue) {
				result = rst.bkGetObject(bkmks[0], VariantConvertor.toString(paras[0]));
			} else {
				for (BKBookmark bkmk : bkmks) {
					// java.sql.Types 4 INTEGER, 5 SMALLINT, 8 DOUBLE, 3 DECIMAL and 2 NUMERIC are
					// summed as doubles, so amounts 10, 20 and 5 give 35.0. Other types are joined
					// with ';', e.g. 'A;B'.
					if (iType == 4 || iType == 5 || iType == 8 || iType == 3 || iType == 2) {
						if (result == null)
							result = 0;
						result = VariantConvertor.toDouble(result)
								+ VariantConvertor.toDouble(rst.bkGetObject(bkmk, sFldName));
					} else {
						// 字符串/日期型缺省使用分号连接符
						if (result == null)
							result = "";
						result = VariantConvertor.toString(result) + ";"
								+ VariantConvertor.toString(rst.bkGetObject(bkmk, sFldName));
					}
				}
				// The leading ';' left by the first concatenation is removed.
				if (VariantConvertor.toString(result).substring(0, 1).equalsIgnoreCase(";"))
					result = VariantConvertor.toString(result).substring(1);
			}
		} else {
			// No match: 0 for INTEGER, SMALLINT, DOUBLE and DECIMAL, otherwise an empty string;
			// NUMERIC falls in the second group here.
			if (iType == 4 || iType == 5 || iType == 8 || iType == 3)
				result = 0;
			else
				result = "";
		}
		return result;
	}

	private boolean pCheckZhanglingVariants(Env env) throws SQLException {
		boolean br = true;
		int i = 0;
		int lBeforeStart = 0;
		int lBeforeEnd = 0;
		// Aging ranges ordered by start must be contiguous: each start equals the previous end
		// plus 1. (0,30),(31,60) pass; (0,30),(32,60) fail. An empty table passes.
		String sSQL = "select id,beforestart,beforeend from era_zhanglingvariants where id>0 and corpid="
				+ env.getCorpID() + " order by beforestart";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst.bkSize() > 0)
			rst.bkBeforeFirst();

		while (rst.bkNext()) {
			if (i == 0) {
				lBeforeEnd = rst.bkGetInt("beforeend");
			} else {
				lBeforeStart = rst.bkGetInt("beforestart");
				if (lBeforeStart != lBeforeEnd + 1)
					return false;
				lBeforeEnd = rst.bkGetInt("beforeend");
			}
			i++;
		}
		return br;
	}

	private Boolean pCheckValueAtLeastInGrid(BillViewer oUIDoc, String sFldKey, String sValues, String sJustOnceValue)
			throws Throwable {
		Boolean bCheckValueAtLeastInGrid = false;
		// sValues lists required values and sJustOnceValue values that may occur at most once,
		// both comma-separated.
		String[] aValues = StringUtil.split(sValues, ",");
		BillMetaField oFld = oUIDoc.getMetaTable().MetaFields.Item(sFldKey);
		String sDBColumnName = oFld.DBColumnName;

		BKRowSet rst = oUIDoc.getBillDoc().getRst(oFld.getDBLocation());
		String sCurValue = "";
		String rstStatus = rst.getRowSetStatus();
		if (rst != null && rst.bkSize() > 0) {
			rst.bkFirst();
			for (int m = 0; m < rst.bkSize(); m++) {
				// All column values are joined as ';v1;v2;...;' so a whole value can be found by
				// searching for ';value;'.
				sCurValue = sCurValue + ";" + rst.bkGetString(sDBColumnName);
				rst.bkNext();
			}
			if (sCurValue.length() > 0)
				sCurValue += ";";
			// Any required value missing from the grid fails.
			for (int m = 0; m < aValues.length; m++) {
				if (aValues[m].length() > 0) {
					if (StringUtil.instr(sCurValue, ";" + aValues[m] + ";") == -1) {
						rst.setRowSetStatus(rstStatus);
						return false;
					}
				}
			}
			// 检查多值
			if (sJustOnceValue.length() > 0) {
				String[] aJustOnceValues = StringUtil.split(sJustOnceValue, ",");
				for (int m = 0; m < aJustOnceValues.length; m++) {
					if (aJustOnceValues[m].length() > 0) {
						// The search restarts just after the first occurrence, keeping its closing
						// ';' so adjacent repeats are still found: ';1;2;2;' with once-value 2
						// leaves ';2;' and fails.
						String sTemp = StringUtil.mid(sCurValue, StringUtil.instr(sCurValue,
								";" + aJustOnceValues[m] + ";")
								+ aJustOnceValues[m].length() + 1);
						if (StringUtil.instr(sTemp, ";" + aJustOnceValues[m] + ";") > -1) {
							rst.setRowSetStatus(rstStatus);
							return false;
						}
					}
				}
			}
			rst.setRowSetStatus(rstStatus);
			bCheckValueAtLeastInGrid = true;
		}

		// An empty row set gives false.
		return bCheckValueAtLeastInGrid;
	}

	private Boolean ERAF_UpdateAssetDepInfo(BillViewer oUIDoc, Object[] para) {
		// Needs table, colon-separated column list, where clause and source SQL; an empty where
		// clause also returns false.
		if (para.length < 4)
			return false;
		try {

			Env env = App.getEnv(oUIDoc);
			String sTableName = VariantConvertor.toString(para[0]);
			String[] aCols = StringUtil.split(VariantConvertor.toString(para[1]), ":");
			Boolean bHasBillDtlID = false;
			String sColNames = "";
			for (int i = 0; i < aCols.length; i++) {
				if (aCols[i].equalsIgnoreCase("BILLDTLID") && !bHasBillDtlID)
					bHasBillDtlID = true;
				sColNames += "," + aCols[i] + "";
			}
			sColNames = sColNames.length() > 0 ? StringUtil.mid(sColNames, 1) : "";
			String sWhereClause = VariantConvertor.toString(para[2]);
			if (sWhereClause.length() == 0)
				return false;

			String sSQL = VariantConvertor.toString(para[3]);

			ArrayList<String> aSQL = new ArrayList<String>();
			// The delete is queued first, then one insert per source row, so the matching rows are
			// replaced.
			aSQL.add("delete from " + sTableName + " where " + sWhereClause);

			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);

			int iCount = rst.bkSize();
			int lNewID = -1;
			// When BILLDTLID is among the columns, one block of IDs is requested for all rows and
			// row n gets the block start plus n.
			if (bHasBillDtlID)
				lNewID = BKMSysBase.SysAutoNumber_requestID("BILL", iCount, env);

			iCount = 0;
			for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext()) {
				String sValues = "";
				sSQL = "insert into " + sTableName + "(" + sColNames + ") Values(";
				for (int i = 0; i < aCols.length; i++) {
					String sFldValue = "";
					// BILLDTLID takes the next reserved ID, NO the 1-based row number, others the
					// source value; character columns are quoted with quotes doubled and null
					// becomes SQL null, other types are inserted as their text.
					if (aCols[i].equalsIgnoreCase("BILLDTLID"))
						sFldValue = VariantConvertor.toString(lNewID + iCount);
					else if (aCols[i].equalsIgnoreCase("NO"))
						sFldValue = VariantConvertor.toString(iCount + 1);
					else {
						sFldValue = rst.bkGetString(aCols[i]);
						int oType = rst.getMetaData().getColumnType(rst.getColumIndexByColumnName(aCols[i]));
						if ((oType == Types.VARCHAR || oType == Types.CHAR) && sFldValue != null)
							sFldValue = "'" + sFldValue.replace("'", "''") + "'";
						else if (oType == Types.VARCHAR || oType == Types.CHAR)
							sFldValue = "null";
					}
					sValues = sValues.length() > 0 ? sValues + "," + sFldValue : sFldValue;
				}
				sSQL += sValues + ")";
				aSQL.add(sSQL);
				iCount++;
			}
			// 执行SQL
			for (int i = 0; i < aSQL.size(); i++) {
				if (aSQL.get(i).length() > 0)
					BillMidLib.MBillContext_DBQuery(aSQL.get(i), false, true, env);
			}
			return true;
		} catch (Throwable t) {
			// Any failure is rethrown as a BKError carrying the underlying message.
			throw new BKError(12345, "ERAF_UpdateAssetDepInfo", t.getMessage());
		}
	}
	/**
	 * 根据字段名，从当前期间起的期初取得固定资产卡片期初原值
	 */
	private Object GetCurNativeValue(BillViewer oUIDoc, Object[] paras) throws Throwable 
	{		
		Env env = App.getEnv(oUIDoc);
		//期间
		int lPeriodid = VariantConvertor.toInt(paras[0]);
		//Key
		String sKey = VariantConvertor.toString(paras[1]);
		//filter
		String Filter = VariantConvertor.toString(paras[2]);
		//查询Key
		String sGroupKey = VariantConvertor.toString(paras[3]);
		
		// An exact fifth argument supplies a conversion key; with it the card ID is selected under
		// the group key name.
		String sConvertGroupKey = "";
		if(paras.length==5)
		{
			//转换key
			sConvertGroupKey = VariantConvertor.toString(paras[4]);
		}
		// The two adjustment type IDs are looked up by code in the corporation's AssetAddMinus
		// dictionary and used to pick history rows.
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID=" + oUIDoc.getBillDoc().getEnv().getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID=" + oUIDoc.getBillDoc().getEnv().getCorpID());
		String Sql = "";
		//卡片最后计提期间
		int lAssetCurrentPeriod = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(AssetCurrentPeriodID)"));
		double result = 0.0;
		BKRowSet rst = null;
		//卡片所在期间=卡片最后计提期间
		if (lAssetCurrentPeriod == lPeriodid)
		{
			// Period equal to the asset module's current period: sums come from the live card
			// table; every branch needs a group key.
			if (sGroupKey.length()!=0)
			{
				if (sConvertGroupKey.length()==0)
				{
					// Live data: sum of the column over active cards entered by the period,
					// grouped.
					Sql =  "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
					Sql = Sql + " from era_assetcard ";
					Sql = Sql + "Where Status=10 and InputPeriodid<=" + lPeriodid + " and CorpID=" + env.getCorpID();
					Sql = Sql + " group by " + sGroupKey;
				}
				else
				{
					Sql =  "Select BillID as " + sGroupKey + ", sum(" + sKey + ") as CurValue";
					Sql = Sql + " from era_assetcard ";
					Sql = Sql + "Where Status=10 and InputPeriodid<=" + lPeriodid + " and CorpID=" + env.getCorpID();
					Sql = Sql + " group by " + sConvertGroupKey;
				}
			}
		}
		//卡片所在期间<卡片最后计提期间
		else if ((lAssetCurrentPeriod > lPeriodid))
		{
			// Earlier period: sums come from history tables.
			if (sGroupKey.length()!=0)
			{	
				// Union of parts, each excluding cards split, used as merge source or disposed in
				// the period: ReDepre history rows; Depre rows for cards without a ReDepre row;
				// history2 rows for cards without either; then initial values of cards with no
				// history2 row up to the period.
				Sql = "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
				Sql = Sql + " from era_assetcardhistory where  ";
				Sql = Sql + "Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID;
				Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID();			
				//排除同一期间已经进行了拆分单的卡片
				Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//已经存在合并卡片
				Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				//排除已处置的卡片
				Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";		
				Sql = Sql + " group by " + sGroupKey;				
				Sql = Sql + " Union ";
				Sql = Sql + "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
				Sql = Sql + " from era_assetcardhistory ";
				Sql = Sql + "where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and cardid not in(select cardid ";
				Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + "";
				Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				Sql = Sql + " And periodid=" + lPeriodid;
				//排除同一期间已经进行了拆分单的卡片
				Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//已经存在合并卡片
				Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				//排除已处置的卡片
				Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";
				Sql = Sql + " group by " + sGroupKey;	
				//历史数据
				Sql = Sql + " Union ";
				Sql = Sql + "Select " + sGroupKey + ", sum(" + sKey + ") as CurValue";
				Sql = Sql + " from era_assetcardhistory2 ";
				Sql = Sql + "where Status=10 And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid ";
				Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID in (" + DepreAssetAdujustTypeID + "," + ReDepreAssetAdujustTypeID + ")";
				Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//排除同一期间已经进行了拆分单的卡片
				Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				//已经存在合并卡片
				Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				//排除已处置的卡片
				Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";										
				Sql = Sql + " group by " + sGroupKey;	
				//Union卡片期初值
				if (sConvertGroupKey.length()==0)
				{
					Sql = Sql + " Union ";
					Sql = Sql + "Select " + sGroupKey + ", sum(" + sKey + "_init) as CurValue ";
					Sql = Sql + "from era_assetcard ";
					Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					//历史数据不重复计算
					Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
					Sql = Sql + " group by " + sGroupKey;
				}
				else
				{
					Sql = Sql + " Union ";
					Sql = Sql + "Select  " + sGroupKey + ", sum(" + sKey + "_init) as CurValue ";
					Sql = Sql + "from (Select Billid as CardID,AssetTypeID," + sKey + "_init From era_assetcard ";
					Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")" + ") a";
					Sql = Sql + " group by " + sGroupKey;
				}
			}
		}
		// The union is summed again per group key, the filter picks a group and the first row's
		// value is returned, 0.0 when none.
		Sql = "Select " + sGroupKey + ",sum(CurValue) as CurValue from (" + Sql + ") a group by " + sGroupKey;
		rst = BillMidLib.MBillContext_DBQuery(Sql, env);
		rst.setFilter(Filter);
		if(rst.bkSize()>0)
		{
			result = rst.bkGetDouble("CurValue");
		}
		return result;
	}
	
	/**
	 * 根据期间、Group Key、转换Key、AndSQL及外层Where子句，生成取固定资产卡片当期各项金额的Sql
	 */
	private Object GetCurPeriodSql(BillViewer oUIDoc, Object[] paras) throws Throwable 
	{
		Env env = App.getEnv(oUIDoc);
		//期间
		int lPeriodid = VariantConvertor.toInt(paras[0]);
		//查询Key
		String sGroupKey = VariantConvertor.toString(paras[1]);
		//转换key
		String sConvertGroupKey = VariantConvertor.toString(paras[2]);
		//And Key
		String sAndSql = VariantConvertor.toString(paras[3]);
		//外层Where子句
		String sWhere = "";
		if(paras.length==5)
		{
			sWhere = VariantConvertor.toString(paras[4]);
		}
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID=" + env.getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID=" + env.getCorpID());
		String Sql = "";
		//卡片最后计提期间
		int lAssetCurrentPeriod = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(AssetCurrentPeriodID)"));
		// The optional AndSql replaces the group key in the select lists, while grouping still
		// uses the group key.
		String sQueryKey = "";
		if (sAndSql.length()==0)
		{
			sQueryKey = sGroupKey;
		}
		else 
		{
			sQueryKey = sAndSql;
		}
		//卡片所在期间=卡片最后计提期间
		if (lAssetCurrentPeriod == lPeriodid)
		{
			if (sGroupKey.length()!=0)
			{
				if (sConvertGroupKey.length()==0)
				{
					// Live cards: seven aggregates, with the period's depreciation taken from
					// history rows joined per card.
					Sql =  "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
					  Sql = Sql + "sum(b.CurDepreValue) as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard a ";
					  Sql = Sql + "left join ";
					  // Per card, ReDepre rows win; Depre rows count only for cards without a
					  // ReDepre row in the period.
					  Sql = Sql + "(select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " group by cardid ";
					  Sql = Sql + "union";
					  Sql = Sql + " select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ") group by cardid) b";
					  Sql = Sql + " on a.billid=b.cardid";			
					  Sql = Sql + " Where Status=10 and InputPeriodid<=" + lPeriodid;
					  Sql = Sql + " group by " + sGroupKey;				
				}
				else
				{
					Sql =  "Select BillID as " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
					  Sql = Sql + "sum(b.CurDepreValue) as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard a ";
					  Sql = Sql + " left join";
					  Sql = Sql + "(select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " group by cardid ";
					  Sql = Sql + "union ";
					  Sql = Sql + "select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid from era_assetcardhistory where Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + " and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ") group by cardid) b";
					  Sql = Sql + " on a.billid=b.cardid";
					  Sql = Sql + " Where Status=10 and InputPeriodid<=" + lPeriodid;
					  Sql = Sql + " group by " + sConvertGroupKey;
				}
			}
		}
		//卡片所在期间<卡片最后计提期间
		else if ((lAssetCurrentPeriod > lPeriodid))
		{
			if (sGroupKey.length()!=0)
			{
				// Earlier period: the same four-part union as GetCurNativeValue, but producing all
				// seven aggregates.
				Sql =  "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
				  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
				  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
				  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
				  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
				  Sql = Sql + "sum(CurDepreValue) as CurDepreValue,";
				  Sql = Sql + "Count(*) as CardNum ";
				  Sql = Sql + "from era_assetcardhistory where  ";
				  Sql = Sql + "Status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID;
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID();
				  //排除同一期间已经进行了拆分单的卡片
				  Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //已经存在合并卡片
				  Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				  //排除已处置的卡片
				  Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";		
				  Sql = Sql + " group by " + sGroupKey;				
				  Sql = Sql + " Union ";
				  Sql = Sql + "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
				  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
				  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
				  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
				  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
				  Sql = Sql + "sum(CurDepreValue) as CurDepreValue,";
				  Sql = Sql + "Count(*) as CardNum ";
				  Sql = Sql + "from era_assetcardhistory ";
				  Sql = Sql + "where Status=10 and AssetAdjustTypeID=" + DepreAssetAdujustTypeID + " and cardid not in(select cardid ";
				  Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID=" + ReDepreAssetAdujustTypeID + "";
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID();
				  //排除同一期间已经进行了拆分单的卡片
				  Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //已经存在合并卡片
				  Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				  //排除已处置的卡片
				  Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";		
				  Sql = Sql + " group by " + sGroupKey;
				  //历史数据
				  Sql = Sql + " Union ";
				  Sql = Sql + "Select " + sQueryKey + ",sum(NativeValue) as CurNativeValue,";
				  Sql = Sql + "sum(REMAINVALUE) as CurRemainValue,";
				  Sql = Sql + "sum(NETAMOUNT) as CurNetAmount,";
				  Sql = Sql + "sum(DepreTotal) as CurDepreTotal,";
				  Sql = Sql + "sum(DeValueTotal) as CurDeValueTotal,";
				  Sql = Sql + "0 as CurDepreValue,";
				  Sql = Sql + "Count(*) as CardNum ";
				  Sql = Sql + "from era_assetcardhistory2 ";
				  Sql = Sql + "where Status=10 And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + " and cardid not in(select cardid ";
				  Sql = Sql + "from era_assetcardhistory where status=10 and AssetAdjustTypeID in(" + DepreAssetAdujustTypeID + "," + ReDepreAssetAdujustTypeID + ")";
				  Sql = Sql + " And periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //排除同一期间已经进行了拆分单的卡片
				  Sql = Sql + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+ lPeriodid + " and CorpID=" + env.getCorpID() + ")";
				  //已经存在合并卡片
				  Sql = Sql + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+ lPeriodid + " and h.CorpID=" + env.getCorpID() +")";
				  //排除已处置的卡片
				  Sql = Sql + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid=" + lPeriodid + " and CorpID=" + env.getCorpID() +")";										
				  Sql = Sql + " group by " + sGroupKey;	
				  if (sConvertGroupKey.length()==0)
				  {
					  //同一期间还有可能会有新增的卡片
					  Sql = Sql + " Union ";
					  Sql = Sql + "Select " + sQueryKey + ",sum(NativeValue_Init) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE_Init) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT_Init) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal_Init) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal_Init) as CurDeValueTotal,";
					  Sql = Sql + "0 as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard ";
					  Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					  //历史数据需要在前面统计，不能重复统计
					  Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
					  Sql = Sql + " group by " + sGroupKey;
				  }
				  else
				  {
					  //同一期间还有可能会有新增的卡片
					  Sql = Sql + " Union ";
					  Sql = Sql + "Select BillID as " + sQueryKey + ",sum(NativeValue_Init) as CurNativeValue,";
					  Sql = Sql + "sum(REMAINVALUE_Init) as CurRemainValue,";
					  Sql = Sql + "sum(NETAMOUNT_Init) as CurNetAmount,";
					  Sql = Sql + "sum(DepreTotal_Init) as CurDepreTotal,";
					  Sql = Sql + "sum(DeValueTotal_Init) as CurDeValueTotal ,";
					  Sql = Sql + "0 as CurDepreValue,";
					  Sql = Sql + "Count(*) as CardNum ";
					  Sql = Sql + "from era_assetcard ";
					  Sql = Sql + "where InputPeriodid <=" + lPeriodid + " and CorpID=" + env.getCorpID();
					  Sql = Sql + " and billid not in(select cardid from era_assetcardhistory2 where status=10 and periodid<=" + lPeriodid + " and CorpID=" + env.getCorpID() + ")";
					  Sql = Sql + "group by " + sConvertGroupKey;
				  }
			}
		}
		//外层再按查询Key汇总一次
		if(sWhere.length()==0)
		{
			// The outer query sums the seven aggregates per query key, optionally filtered by
			// paras[4]; the SQL text is returned without running it.
			Sql = "Select " + sQueryKey + ",sum(CurNativeValue) as CurNativeValue,"
				+ "sum(CurRemainValue) as CurRemainValue,sum(CurNetAmount) as CurNetAmount,"
				+ "sum(CurDepreTotal) as CurDepreTotal,sum(CurDeValueTotal) as CurDeValueTotal,"
				+ "sum(CurDepreValue) as CurDepreValue,sum(CardNum) as CardNum "
				+ "from(" + Sql + ")a group by " + sGroupKey;
		}
		else
		{
			Sql = "Select " + sQueryKey + ",sum(CurNativeValue) as CurNativeValue,"
				+ "sum(CurRemainValue) as CurRemainValue,sum(CurNetAmount) as CurNetAmount,"
				+ "sum(CurDepreTotal) as CurDepreTotal,sum(CurDeValueTotal) as CurDeValueTotal,"
				+ "sum(CurDepreValue) as CurDepreValue,sum(CardNum) as CardNum "
				+ "from(" + Sql + " )a where " + sWhere + " group by " + sGroupKey;
		}
		return Sql;
	}
	
	/**
	 * 获取当前报表节点选中期间的值
	 * @param paras 期间ID、列名、分组列名、过滤条件
	 */
	private Object GetCurPeriodResult(BillViewer oUIDoc, Object[] paras) throws Throwable {
		Env env = App.getEnv(oUIDoc);

		//获取参数
		int lPeriodid = VariantConvertor.toInt(paras[0]);
		// paras[1] names the aggregate to return, such as CurNativeValue or CardNum; paras[3] is
		// applied inside the grouped queries.
		String sKey = VariantConvertor.toString(paras[1]);
		String sGroupKey = VariantConvertor.toString(paras[2]);
		String sWhere = VariantConvertor.toString(paras[3]);
		
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID="+env.getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID="+env.getCorpID());
		BKRowSet rst = null;
		double result = 0.0;
		//ERA文档模型的当前期间
		int lAssetCurrentPeriod = VariantConvertor.toInt(oUIDoc.evaluateUIExp("ERAF_GetSysInfo(AssetCurrentPeriodID)"));
		String Sql = "";
		//系统当前期间等于选中期间直接累计卡片表中数据
		if(lAssetCurrentPeriod == lPeriodid){
			//未分组SQL
			if(sGroupKey.length() == 0){
				// Without a group key the live query is grouped by card.
				Sql = "Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,sum(b.CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcard a "+
						"left join (select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" group by cardid"+
						" union"+
						" select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory "+
						"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid from era_assetcardhistory "+
						"where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") group by cardid"+
						") b on a.billid=b.cardid "+
						"Where Status=10 and InputPeriodid<="+lPeriodid+" and CorpID="+env.getCorpID()+" group by billid";
			}
			//分组SQL
			else{
				Sql = "Select "+ sGroupKey +",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,sum(b.CurDepreValue) as CurDepreValue,Count(*) as CardNum "+
				"from era_assetcard a "+
				"left join "+
				"(select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory "+ 
					"where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" group by cardid"+ 
					" union "+
					"select cardid,sum(CurDepreValue) as CurDepreValue from era_assetcardhistory "+
					"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid from era_assetcardhistory "+
					"where Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") group by cardid"+
					") b on a.billid=b.cardid "+
			 	"Where "+sWhere +
			    " and Status=10 and InputPeriodid<="+lPeriodid+" and CorpID="+env.getCorpID()+" group by "+sGroupKey;
			}	
		}//非当前期间的时候，读取对应期间的历史表卡片信息
		else if(lAssetCurrentPeriod > lPeriodid){
			//未分组SQL
			if(sGroupKey.length() == 0){
				Sql = "Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory where  Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+
						" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
						" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
						" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
						" Union Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory "+
						"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid "+
						"from era_assetcardhistory where status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
						" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
						" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
						" Union Select sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,sum(NETAMOUNT) as CurNetAmount," +
						"sum(DepreTotal) as CurDepreTotal,sum(DeValueTotal) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcardhistory2 where Status=10 And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
						" and cardid not in(select cardid from era_assetcardhistory where status=10 and AssetAdjustTypeID in("+DepreAssetAdujustTypeID+","+ReDepreAssetAdujustTypeID+")" +
						" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
						" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
						" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
						" Union Select sum(NativeValue_Init) as CurNativeValue,sum(REMAINVALUE_Init) as CurRemainValue,sum(NETAMOUNT_Init) as CurNetAmount," +
						"sum(DepreTotal_Init) as CurDepreTotal,sum(DeValueTotal_Init) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcard "+
						"where InputPeriodid <="+lPeriodid+" and CorpID="+env.getCorpID()+" and billid not in(select cardid from era_assetcardhistory2 "+
						"where status=10 and periodid<="+lPeriodid+" and CorpID="+env.getCorpID()+")";
			}
		    //分组SQL
			else{
				Sql = "Select "+sGroupKey+",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory where  "+
				"Status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
				" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
				" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
				" and "+sWhere+" group by "+sGroupKey+
				" Union Select "+sGroupKey+",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,Count(*) as CardNum from era_assetcardhistory "+
				"where Status=10 and AssetAdjustTypeID="+DepreAssetAdujustTypeID+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid "+
				"from era_assetcardhistory where status=10 and AssetAdjustTypeID="+ReDepreAssetAdujustTypeID+" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+") And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+
				" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
				" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
				" and "+sWhere+" group by "+sGroupKey+
				" Union Select "+sGroupKey+",sum(NativeValue) as CurNativeValue,sum(REMAINVALUE) as CurRemainValue,"+
				"sum(NETAMOUNT) as CurNetAmount,sum(DepreTotal) as CurDepreTotal,"+
				"sum(DeValueTotal) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcardhistory2 "+
				"where Status=10 And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+" and cardid not in(select cardid "+
				"from era_assetcardhistory where status=10 and AssetAdjustTypeID in("+DepreAssetAdujustTypeID+","+ReDepreAssetAdujustTypeID+")" +
				" And periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 and Periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d on h.billid=d.billid where h.status=10 and Periodid="+lPeriodid+" and h.CorpID="+env.getCorpID()+")" +
				" and cardid not in(select CardID from ERA_AssetDisposition where status=10 and periodid="+lPeriodid+" and CorpID="+env.getCorpID()+")" +
				" and "+sWhere+" group by "+sGroupKey+
				" Union Select "+sGroupKey+",sum(NativeValue_Init) as CurNativeValue,sum(REMAINVALUE_Init) as CurRemainValue,"+
				"sum(NETAMOUNT_Init) as CurNetAmount,sum(DepreTotal_Init) as CurDepreTotal,"+
				"sum(DeValueTotal_Init) as CurDeValueTotal,0 as CurDepreValue,Count(*) as CardNum from era_assetcard "+
				"where InputPeriodid <="+lPeriodid+" and CorpID="+env.getCorpID()+" and billid not in(select cardid from era_assetcardhistory2 "+
				"where status=10 and periodid<="+lPeriodid+" and CorpID="+env.getCorpID()+")"+
				" and "+sWhere+" group by "+sGroupKey;
			}
		}
		//再累计
		Sql = "Select sum(CurNativeValue) as CurNativeValue,sum(CurRemainValue) as CurRemainValue,sum(CurNetAmount) as CurNetAmount," +
				"sum(CurDepreTotal) as CurDepreTotal,sum(CurDeValueTotal) as CurDeValueTotal,sum(CurDepreValue) as CurDepreValue,sum(CardNum) as CardNum from("+Sql+")a"; 
		//查询并获取结果集中值
		rst = BillMidLib.MBillContext_DBQuery(Sql, env);
		// All parts are summed into one row and the requested column read from it; 0.0 when the
		// query returns nothing.
		if(rst.bkSize() > 0){
			result = rst.bkGetDouble(sKey);
		}
		return result;
	}

	//固定资产期间报表取数sql
	private Object GetFAGelTableSql(BillViewer ui, Object[] paras) throws Throwable {
		Env env = App.getEnv(ui);
		int lStartPeriod = VariantConvertor.toInt(paras[0]);
		int lEndPeriod = VariantConvertor.toInt(paras[1]);
		String sGroupKey = VariantConvertor.toString(paras[2]);
		String sWhere = VariantConvertor.toString(paras[3]);
		
		//折旧变化类型相关信息
		int DepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03009", "Code", "CorpID=" + env.getCorpID());
		int ReDepreAssetAdujustTypeID = ModFA.GetDicIDByCode(env, "AssetAddMinus", "03010", "Code", "CorpID=" + env.getCorpID());

		String Sql = "";
		int lAssetCurrentPeriod = VariantConvertor.toInt(ui.evaluateUIExp(
				"ERAF_GetSysInfo(AssetCurrentPeriodID)"));

		// One total row per period from start to end inclusive, computed like GetCurPeriodResult
		// but with coalesce around each sum.
		for (int i = lStartPeriod; i <= lEndPeriod; i++) {
			String aSql = "";
			String bSql = "";
			BKRowSet rst = null;
			if (lAssetCurrentPeriod == i) {
				if (sGroupKey.length() == 0) {
					aSql = "Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue"
							+ ",coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal"
							+ ",coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(b.CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcard a left join ("
							+ "select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
					        + env.getCorpID() + " group by cardid"
					        + " union"
					        + " select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory "
					        + "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select cardid from era_assetcardhistory " 
					        + "where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ ") group by cardid"
							+") b on a.billid=b.cardid "
							+ "Where Status=10 and InputPeriodid<="
							+ i
							+ " and a.CorpID="
							+ env.getCorpID() + " group by billid";
				} else {
					aSql = "Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,sum(b.CurDepreValue) CurDepreValue,Count(*) CardNum "
						    + "from era_assetcard a "
							+ "left join "
							+ "(select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + " group by cardid"
							+ " union "
							+ "select cardid,sum(CurDepreValue) CurDepreValue from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID + " and periodid="
							+ i + " and CorpID=" + env.getCorpID()
							+ " and cardid not in(select cardid from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID + " and periodid="
							+ i + " and CorpID=" + env.getCorpID()
							+ ") group by cardid"
							+") b on a.billid=b.cardid "
							+ "Where "
							+ sWhere
							+ " and Status=10 and InputPeriodid<="
							+ i
							+ " and a.CorpID="
							+ env.getCorpID() + " group by " + sGroupKey;

				}
			} else if (lAssetCurrentPeriod > i) {
				if(sGroupKey.length() == 0){
				    aSql = "Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue"
							+ ",coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
						    + "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory where  "
						    + "Status=10 and AssetAdjustTypeID="
						    + ReDepreAssetAdujustTypeID
						    + " And periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID()
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
						    + "on h.billid=d.billid where h.status=10 and Periodid="
						    + i
						    + " and h.CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
						    + "and periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
							+ " Union Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID
							+ " and cardid not in(select cardid "
						    + "from era_assetcardhistory where status=10 and AssetAdjustTypeID="
						    + ReDepreAssetAdujustTypeID
						    + " And periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
						    + " And periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID()
						    + " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
						    + "and Periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
						    + "on h.billid=d.billid where h.status=10 and Periodid="
						    + i
						    + " and h.CorpID="
						    + env.getCorpID() + ")"
						    + " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
						    + "and periodid="
						    + i
						    + " and CorpID="
						    + env.getCorpID() + ")"
							+ " Union Select coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum from era_assetcardhistory2 " 
							+ "where Status=10 And periodid="
							+ i + 
							" and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select cardid "
							+ "from era_assetcardhistory where status=10 and AssetAdjustTypeID in("
							+ DepreAssetAdujustTypeID
							+","
							+ ReDepreAssetAdujustTypeID
							+")"
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " Union Select coalesce(sum(NativeValue_Init),0) CurNativeValue,coalesce(sum(REMAINVALUE_Init),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT_Init),0) CurNetAmount,coalesce(sum(DepreTotal_Init),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal_Init),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum "
							+ "from era_assetcard where InputPeriodid <="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and billid not in(select cardid from era_assetcardhistory2 " 
							+ "where status=10 and periodid<="
							+ i
							+ " and CorpID=" + env.getCorpID() + ")";
					 
				}else{
					aSql = "Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory where  "
							+ "Status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and " + sWhere + " group by " + sGroupKey
							+ " Union Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,Count(*) CardNum from era_assetcardhistory "
							+ "where Status=10 and AssetAdjustTypeID="
							+ DepreAssetAdujustTypeID
							+ " and cardid not in(select cardid "
							+ "from era_assetcardhistory where status=10 and AssetAdjustTypeID="
							+ ReDepreAssetAdujustTypeID
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and " + sWhere + " group by " + sGroupKey
							+ " Union Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue),0) CurNativeValue,coalesce(sum(REMAINVALUE),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT),0) CurNetAmount,coalesce(sum(DepreTotal),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum from era_assetcardhistory2 " 
							+ "where Status=10 And periodid="
							+ i + 
							" and CorpID="
							+ env.getCorpID()
							+ " and cardid not in(select cardid "
							+ "from era_assetcardhistory where status=10 and AssetAdjustTypeID in("
							+ DepreAssetAdujustTypeID
							+","
							+ ReDepreAssetAdujustTypeID
							+")"
							+ " And periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SrcCardId from ERA_AssetSplitHead where status=10 "
							+ "and Periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select SourceCardId from Era_AssetUnitHead h join Era_AssetUnitdtl d "
							+ "on h.billid=d.billid where h.status=10 and Periodid="
							+ i
							+ " and h.CorpID="
							+ env.getCorpID() + ")"
							+ " and cardid not in(select CardID from ERA_AssetDisposition where status=10 "
							+ "and periodid="
							+ i
							+ " and CorpID="
							+ env.getCorpID() + ")"
							+ " and " + sWhere + " group by " + sGroupKey
							+ " Union Select "
							+ sGroupKey
							+ ",coalesce(sum(NativeValue_Init),0) CurNativeValue,coalesce(sum(REMAINVALUE_Init),0) CurRemainValue,"
							+ "coalesce(sum(NETAMOUNT_Init),0) CurNetAmount,coalesce(sum(DepreTotal_Init),0) CurDepreTotal,"
							+ "coalesce(sum(DeValueTotal_Init),0) CurDeValueTotal,0 CurDepreValue,Count(*) CardNum "
							+ "from era_assetcard where InputPeriodid <="
							+ i
							+ " and CorpID="
							+ env.getCorpID()
							+ " and billid not in(select cardid from era_assetcardhistory2 " 
							+ "where status=10 and periodid<="
							+ i
							+ " and CorpID="
							+ env.getCorpID() 
							+ ")"
							+ " and " + sWhere + " group by " + sGroupKey;					
				}
				
			}
			// The period's totals are fetched now and turned into literals in a one-row select.
			aSql = "Select coalesce(sum(CurNativeValue),0) CurNativeValue,coalesce(sum(CurRemainValue),0) CurRemainValue"
					+ ",coalesce(sum(CurNetAmount),0) CurNetAmount,coalesce(sum(CurDepreTotal),0) CurDepreTotal"
					+ ",coalesce(sum(CurDeValueTotal),0) CurDeValueTotal,coalesce(sum(CurDepreValue),0) CurDepreValue,sum(CardNum) CardNum from("
					+ aSql + ")a";

			rst = BillMidLib.MBillContext_DBQuery(aSql, env);

			if (rst.bkSize() > 0) {
				rst.bkFirst();
				// Era_sysinfo of the corporation only serves as the source row for these literals.
				bSql = "select " + i + " PeriodId,"
						+ rst.bkGetBigDecimal("CurNativeValue") + " NativeValue,"
						+ rst.bkGetBigDecimal("CurDepreValue") + " CurDepreValue,"
						+ rst.bkGetBigDecimal("CurDepreTotal") + " DepreTotal,"
						+ rst.bkGetBigDecimal("CurRemainValue") + " RemainValue,"
						+ rst.bkGetBigDecimal("CurDevalueTotal") + " DevalueTotal,"
						+ rst.bkGetBigDecimal("CurNetAmount")
						+ " NetAmount From Era_sysinfo where corpid="
						+ env.getCorpID();
			} else {
				// No totals: a select that returns no rows keeps the union well-formed.
				bSql = "select PeriodId,sum(NativeValue) NativeValue,sum(CurDepreValue) CurDepreValue,sum(DepreTotal) DepreTotal,"
						+ "sum(RemainValue) RemainValue,sum(DevalueTotal) DevalueTotal,sum(NetAmount) NetAmount from era_assetcardhistory where 1=2";
			}
			// Each period is appended as ' Union ...'.
			Sql += " Union " + bSql;
		}
		// substring(6) removes the leading ' Union' before the list is wrapped and grouped by
		// PeriodId.
		Sql = "select PeriodId,sum(NativeValue) NativeValue,sum(CurDepreValue) CurDepreValue,sum(DepreTotal) DepreTotal,"
				+ "sum(RemainValue) RemainValue,sum(DevalueTotal) DevalueTotal,sum(NetAmount) NetAmount from(" + Sql.substring(6) + ") a group by PeriodId";
		return Sql;
	}
	
	//将期间展开并显示为中文
	private Object GetExpandMonthtoCN(BillViewer ui,Object[] paras) throws Throwable{
		Env env = App.getEnv(ui);
		int BeginPeriod = VariantConvertor.toInt(paras[0]);
		int EndPeriod = VariantConvertor.toInt(paras[1]);
		String result = "";
		// Distinct period IDs between the bounds for the corporation.
		String sql = "select distinct ID PeriodId from cp_period where id<>-1 and id>="+BeginPeriod+" and id <="+EndPeriod+" and corpid="+env.getCorpID();
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
		// Entry n is the 'n,caption' item for month n; index 0 is unused.
		String[] sAllMonth = new String[] { "", "1,\u4e00\u6708", "2,\u4e8c\u6708",
				"3,\u4e09\u6708", "4,\u56db\u6708", "5,\u4e94\u6708",
				"6,\u516d\u6708", "7,\u4e03\u6708", "8,\u516b\u6708",
				"9,\u4e5d\u6708", "10,\u5341\u6708", "11,\u5341\u4e00\u6708",
				"12,\u5341\u4e8c\u6708" };
		rst.bkFirst();
		while (!rst.bkIsAfterLast()) {// 遍历查询结果
			String Periodid = rst.bkGetString("PeriodID");// 获取元组中的项值
			// The month is read from the characters after the first four of the period ID, so
			// 202403 gives 3 and entry 3.
			String sMonth = Periodid.substring(4);
			int Month = VariantConvertor.toInt(sMonth);
			result += ";" + sAllMonth[Month];
			rst.bkNext();// 下移到下一条元组
		}
		// Items are joined with ';' and the leading separator dropped.
		return result.substring(1);
	}

	private boolean CalcWokingDays(BillViewer ui, Object[] paras) throws Throwable{

		// paras[0] is the period as yyyymm, paras[1] an optional audit flag (default true),
		// paras[2] an optional bill type (default 2013).
		if (paras.length < 1) {
			return false;
		}

		String sPeriodID = paras[0].toString();

		Env env = App.getEnv(ui);
		
		boolean bNeedAudit = true;
		if (paras.length > 1) {
			bNeedAudit = VariantConvertor.toBoolean(paras[1]); 
		}

		int iBussTypeID = 2013;
		
		if (paras.length > 2) {
			iBussTypeID = VariantConvertor.toInt(paras[2]);  
		}
		
		// Year and month come from the first six characters; the month's first and last dates
		// bound the calculation.
		int iYear = Integer.parseInt(sPeriodID.substring(0, 4));
		int iMonth = Integer.parseInt(sPeriodID.substring(4, 6));
		int iPID = iYear * 100 + iMonth;
		
		String sSQL = "";

		Date dtmp;
		Date dStartDate = DateUtil.getFirstDateInMonth(iYear, iMonth);
		Date dEndDate = DateUtil.getLastDateInMonth(iYear, iMonth);
		String sStartDate = DateUtil.format(dStartDate,"yyyy-MM-dd");
		String sEndDate = DateUtil.format(dEndDate,"yyyy-MM-dd");

		int iCorpID = env.getCorpID();
		
		// OK has the same value as YES_OPTION, so only OK continues.
		int iAnswer = JOptionPane.showConfirmDialog(null,
				"进行员工出勤计算会删除选中会计期" + iPID + "的历史计算数据,是否继续?", "提示",
				JOptionPane.OK_CANCEL_OPTION);
		if (iAnswer != JOptionPane.YES_OPTION) {
			return false;
		}
		
		// Existing attendance details and heads for this corporation and month are deleted,
		// details first.
		sSQL = "delete from scm_hrworkjiludtl where billid in (select billid from scm_hrworkjiluhead where CorpID=" + iCorpID + " and month='"+iPID+"')";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from scm_hrworkjiluhead where CorpID=" + iCorpID + " and month='"+iPID+"'";
		BillMidLib.MBillContext_DBQuery(sSQL, env);

		// Calendar rows of all kinds for the month; getHRCategoryInfo filters them per employee
		// and day.
		sSQL = "select h.code as Code,h.name as Name,d.BillID,DayType,d.Code as billdate,CalendarType,Department,Employee,HRCategory from CP_HRWorkCalendarDtl d"
				+" left join CP_HRWorkCalendar h on d.billID=h.id where d.CorpID="
				+iCorpID+" and h.Status>=0 and h.Status < 2"
				+" and d.Code>='"+sStartDate+"' and d.Code<='"+sEndDate+"' "
				+"order by billdate,h.CalendarType desc";
		BKRowSet rstCalendar = BillMidLib.MBillContext_DBQuery(sSQL, env);

		// Active company employees (status 0 or 1) with isCard 0, ordered by department and code.
		sSQL ="select ely.id,code,name,status,DepartmentID from cp_employee ely " +
				" left join CP_EmployeeInfo Inf on ely.id=Inf.id " +
				" where ely.CorpID="+iCorpID+" and ely.id>0 and status>=0 and "+
				"Status<2 and IsCompany=1 and Inf.isCard=0 order by departmentID,code" ;
		BKRowSet rstEmp = BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		if (rstEmp.bkSize() > 0) {
			rstEmp.bkBeforeFirst();
		}

		int iEmpID;
		int iDayType; 
		int iHRCategory;
		
		BillDocument doc = null;
		String sInfo = "";
		String sMessage="";
		int iRowNo = 0;
		
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable("HRWorkJiLu");
		// One document is reused: reset before each employee, then given a new head and one detail
		// row per day.
		doc = new BillDocument(env,oTable);
		
		BKRowSet rstHead = null;
		BKRowSet rstDtl = null;
		
		int iOperatorID = env.getOperatorID();
		int iCorpAWID = VariantConvertor.toInt(ui.evaluateUIExp("B_GetBussInfo(ID)"));

		BillViewer oCurUI = null;
		
		while (rstEmp.bkNext()) {
			iEmpID = rstEmp.bkGetInt("id");
			int iDepID = rstEmp.bkGetInt("DepartmentID");

			doc.reset();
			iRowNo = 1;
			rstHead = doc.getRst(2);
			rstDtl = doc.getRst(4);

			// A new viewer wraps the document so it can be saved through the tree save operation.
			oCurUI = new BillViewer(ui.getInstanceViewerMgr(), doc);

			rstHead.bkInsertRow();
			rstHead.bkUpdateObject("BillTypeID", iBussTypeID);
			rstHead.bkUpdateObject("BillDate", sEndDate);
			rstHead.bkUpdateObject("Month", iPID);
			rstHead.bkUpdateObject("CorpID",iCorpID);
			rstHead.bkUpdateObject("CorpAwID",iCorpAWID);
			rstHead.bkUpdateObject("Status",0);
			rstHead.bkUpdateObject("MakeDate",sEndDate);
			rstHead.bkUpdateObject("Maker",iOperatorID);
			rstHead.bkUpdateObject("EditDate",sEndDate);
			rstHead.bkUpdateObject("Mender",iOperatorID);
			rstHead.bkUpdateObject("Checker", -1);

			// Cloned so advancing the loop date leaves dStartDate intact for the next employee.
			dtmp = VariantConvertor.toDate(dStartDate.clone());

			while (dtmp.compareTo(dEndDate) <= 0) {
				RefParameter<Integer> pDayType = new RefParameter<Integer>();
				RefParameter<Integer> pHRCategory = new RefParameter<Integer>();
				iDayType = -1;
				iHRCategory = -1;
				String sDate = DateUtil.format(dtmp, "yyyy-MM-dd");

				// Day type and category come from the most specific calendar for the day; without
				// any, both stay -1.
				boolean bRT = getHRCategoryInfo(rstCalendar,iEmpID,iDepID,sDate,pDayType,pHRCategory);
				
				if(bRT) {
					iDayType = pDayType.refValue;
					iHRCategory = pHRCategory.refValue;
				}
					
				// Day types 0 and 2 use the rest-day rules, 1 the working-day rules; any other
				// type gives empty info and a placeholder row.
				switch (iDayType) {
					case 0:
					case 2://rest day
						sInfo = pGetRestDayStyle(ui,iEmpID,sDate,bNeedAudit);
						break;
					case 1://working day
						sInfo = pGetWorkDayStyle(ui,iEmpID,iHRCategory,sDate,bNeedAudit);
						break;
					default:
						sInfo = "";
						break;
					
					}
					
					if(sInfo.length()>0) {

						// The info string has 15 colon-separated fields in the order written
						// below; shorter strings add no row.
						String[] aFieldsValue = StringUtil.splitVB(sInfo,":");

						if(aFieldsValue.length >= 15) {

							rstDtl.bkInsertRow();
							rstDtl.bkUpdateObject("RowNo", iRowNo);
							rstDtl.bkUpdateObject("employee", iEmpID);
							rstDtl.bkUpdateObject("Department", iDepID);
							rstDtl.bkUpdateObject("workdate", sDate);
							rstDtl.bkUpdateObject("daystyle", iDayType);

							rstDtl.bkUpdateObject("workstyle", aFieldsValue[0]);
							rstDtl.bkUpdateObject("datasource", aFieldsValue[1]);
							rstDtl.bkUpdateObject("NotSwipeCardCount", aFieldsValue[2]);
							rstDtl.bkUpdateObject("OutCount", aFieldsValue[3]);
							rstDtl.bkUpdateObject("jiabancount", aFieldsValue[4]);
							rstDtl.bkUpdateObject("jiabanstyle", aFieldsValue[5]);
							rstDtl.bkUpdateObject("shijiacount", aFieldsValue[6]);
							rstDtl.bkUpdateObject("bingjiacount", aFieldsValue[7]);
							rstDtl.bkUpdateObject("nianjiacount", aFieldsValue[8]);
							rstDtl.bkUpdateObject("hunjiacount", aFieldsValue[9]);
							rstDtl.bkUpdateObject("chanjiacount", aFieldsValue[10]);
							rstDtl.bkUpdateObject("hulijiacount", aFieldsValue[11]);
							rstDtl.bkUpdateObject("sangjiacount", aFieldsValue[12]);
							rstDtl.bkUpdateObject("buxiucount", aFieldsValue[13]);
							rstDtl.bkUpdateObject("qitacount", aFieldsValue[14]);
							
							iRowNo++;

						}else{
							DebugUtil.asert(true);
						}

					}else{

						// Placeholder for days without usable info: -1 codes and zero counts.
						rstDtl.bkInsertRow();
						rstDtl.bkUpdateObject("RowNo", iRowNo);
						rstDtl.bkUpdateObject("employee", iEmpID);
						rstDtl.bkUpdateObject("Department", iDepID);
						rstDtl.bkUpdateObject("workdate", sDate);
						rstDtl.bkUpdateObject("daystyle", -1);
						rstDtl.bkUpdateObject("workstyle", -1);
						rstDtl.bkUpdateObject("datasource", "");
						rstDtl.bkUpdateObject("NotSwipeCardCount", 0);
						rstDtl.bkUpdateObject("OutCount", 0);
						rstDtl.bkUpdateObject("jiabancount", 0);
						rstDtl.bkUpdateObject("jiabanstyle", -1);
						rstDtl.bkUpdateObject("shijiacount", 0);
						rstDtl.bkUpdateObject("bingjiacount", 0);
						rstDtl.bkUpdateObject("nianjiacount", 0);
						rstDtl.bkUpdateObject("hunjiacount", 0);
						rstDtl.bkUpdateObject("chanjiacount", 0);
						rstDtl.bkUpdateObject("hulijiacount", 0);
						rstDtl.bkUpdateObject("sangjiacount", 0);
						rstDtl.bkUpdateObject("buxiucount", 0);
						rstDtl.bkUpdateObject("qitacount", 0);
						
						iRowNo++;

					}

					// dateAdd is called for its effect on dtmp; the loop advances only through it.
					DateUtil.dateAdd(dtmp, 1);

				}
				
				// A save failure is printed, the viewer is closed and the error is rethrown, so the
				// calculation stops without the completion dialog.
				try {
					oCurUI.runUIOpt("B_TreeSave");
				} catch (final Exception e) {
					sMessage = "Error:" + e.toString();
					System.out.println(sMessage);
					oCurUI.runUIOpt("TreeUIClose");
					throw e;
				}
				// Closed after each save; the next employee gets a new viewer.
				oCurUI.runUIOpt("TreeUIClose");
				oCurUI = null;

			}

			// Reached only when every employee was saved.
			sMessage="出勤计算已完成!";
			JOptionPane.showMessageDialog(null,sMessage, "提示",
				JOptionPane.INFORMATION_MESSAGE);

			return true;
			
	}

	/**
	 * Priority: an employee calendar (type 2) for the day, then the department calendar (type 1),
	 * then the company calendar (type 0). The first hit fills both outputs and clears the filter.
	 */
	private boolean getHRCategoryInfo(BKRowSet rst, int iEmpID, int iDepID, String sDate, RefParameter<Integer> pDayType,
			RefParameter<Integer> pHRCategory) throws Throwable {
		String sCalFilter;
		int iDayType = -1;
		int iHRCategory = -1;
		boolean bRT = false;

		sCalFilter = "CalendarType=2 and Employee="+iEmpID+" and billdate='"+sDate+"'";	
			
		rst.setFilter(sCalFilter);
		
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			iDayType = rst.bkGetInt("DayType");
			iHRCategory = rst.bkGetInt("HRCategory");
			
			rst.setFilter(null);

			pDayType.setValue(iDayType);
			pHRCategory.setValue(iHRCategory);

			return true;

		}else{
			sCalFilter = "CalendarType=1 and Department="+iDepID+" and billdate='"+sDate+"'";	

			rst.setFilter(sCalFilter);
			
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				iDayType = rst.bkGetInt("DayType");
				iHRCategory = rst.bkGetInt("HRCategory");
				
				rst.setFilter(null);

				pDayType.setValue(iDayType);
				pHRCategory.setValue(iHRCategory);

				return true;

			}else{

				sCalFilter = "CalendarType=0 and billdate='"+sDate+"'";	
				
				rst.setFilter(sCalFilter);
				
				if (rst.bkSize() > 0) {
					rst.bkFirst();
					iDayType = rst.bkGetInt("DayType");
					iHRCategory = rst.bkGetInt("HRCategory");
					
					rst.setFilter(null);
					
					pDayType.setValue(iDayType);
					pHRCategory.setValue(iHRCategory);

					return true;
				}
				
			}
		}

		// No calendar row: false, and the last filter stays on the row set until the next call
		// sets its own.
		return bRT;

	}

	/**
	 * Builds the 15-field info string for a working day from leave, explanation, punch and
	 * overtime records.
	 */
	private String pGetWorkDayStyle(BillViewer ui,int iEmpID,int iHRCategoryID, String sDate, boolean bNeedAudited) throws Throwable {
		int iWorkStyle=0;
		int iExp=0;
		int iNotSwipeCount=0;
		// Half-day trackers for leave (iLtmp) and explanations (iEtmp): 99 means none, 0 a full
		// day, +1 and -1 the two halves; a +1 and a -1 add up to 0, so two halves make a full day.
		int iLtmp = 99;
		int iEtmp = 99;
		int iRtmp = 99;
		int iJtmp = 99;
		double dtotaltime = 0;
		String sReturn="";
		String sWorkStyle="";
		String sWorkZhuangTai = "";
		String sDataSource = "";
		double dOutCount = 0;
		double dJiabanCount = 0;
		double dShijia=0;
		double dBingjia=0;
		double dNianjia=0;
		double dHunjia=0;
		double dChanjia=0;
		double dHulijia=0;
		double dSangjia=0;
		double dBuxiu=0;
		double dOther=0;

		Integer[] IRecordStyle = pGetWorkRecordStyle(ui,iEmpID,iHRCategoryID,sDate,bNeedAudited);
		Integer[] IExpStyle = pGetWorkExplanationStyle(ui, iEmpID, iHRCategoryID, sDate, bNeedAudited);
		String[] asLeaveStyle = pGetWorkLeaveStyle(ui, iEmpID, iHRCategoryID, sDate, bNeedAudited);
		String sLeave="";
		
			for (int i = 0; (asLeaveStyle != null) && (i < asLeaveStyle.length); i++) {
			    sLeave = asLeaveStyle[i];
			    String[] aValue = sLeave.split(":");
			    // Only well-formed numeric 'style:type:days' entries count.
			    if(aValue.length==3 && StringUtil.isNumeric(aValue)) {
			    	
			    	iWorkStyle = VariantConvertor.toInt(aValue[0]);
			    	iExp = VariantConvertor.toInt(aValue[1]);
			    	dtotaltime = VariantConvertor.toDouble(aValue[2]);
			 
			    	if((iWorkStyle >= 0) && (iWorkStyle <= 2)) {
						//全天,考勤计算状态为0
			    		sWorkStyle = pGetCaption(2, iExp) + dtotaltime + "天";
						iLtmp = 0;

			    	}else if(iWorkStyle == 3){
						//下半天,考勤计算状态为-1
			    		sWorkStyle = pGetCaption(2, iExp) +"(下)"+ dtotaltime + "天";
			    		if(iLtmp == 99) {
			    			iLtmp = -1;
			    		}else {
			    			iLtmp--;
			    		}

			    	}else if(iWorkStyle == 4){
						//上半天,考勤计算状态为1
			    		sWorkStyle = pGetCaption(2, iExp) +"(上)"+ dtotaltime + "天";
			    		if(iLtmp == 99) {
			    			iLtmp = 1;
			    		}else {
			    			iLtmp++;
			    		}

			    	}else {

			    		sWorkStyle = "";
			    		
			    	}

			    	// Days are added per leave type 0 to 7, the rest into dOther, once a tracker
			    	// value has been set.
			    	if(iLtmp != 99) {
			    		//假期天数统计
			    		if(iExp == 0) {
				    		dShijia += dtotaltime;
			    		}else if (iExp == 1) {
				    		dBingjia += dtotaltime;
			    		}else if (iExp == 2) {
				    		dNianjia += dtotaltime;
			    		}else if (iExp == 3) {
				    		dHunjia += dtotaltime;
			    		}else if (iExp == 4) {
				    		dChanjia += dtotaltime;
			    		}else if (iExp == 5) {
				    		dHulijia += dtotaltime;
			    		}else if (iExp == 6) {
				    		dSangjia += dtotaltime;
				    		}else if (iExp == 7) {
				    		dBuxiu += dtotaltime;
			    		}else {
				    		dOther += dtotaltime;
			    		}

			    		//拼接数据来源
			    		if(sWorkStyle.length()>0) {
				    		if(sDataSource.length() == 0) {
				    			sDataSource = sWorkStyle;
				    		}else{
				    			sDataSource += "/" + sWorkStyle;
				    		}
			    		}

			    		}

			    	}
			    
			    }
			
			// Explanations are considered only when leave does not already cover the whole day.
			if(iLtmp != 0) {
			 
				for(int i = 0; (IExpStyle != null) && (i < IExpStyle.length); i++) {

					// Explanation data alternates event style and explanation type.
					if(i % 2 == 0) {
				    	//偶数下标，取出勤类别
				    	iWorkStyle = IExpStyle[i];
				    }else if (i % 2 == 1) {
				    	//奇数下标，取异常类别
				    	iExp = IExpStyle[i];
				    
				    	if((iWorkStyle >= 0) && (iWorkStyle <= 2)) {
							//全天,考勤计算状态为0
				    		sWorkStyle = pGetCaption(1, iExp);
							iEtmp = 0;
							
							// Type 0 sets the missed-punch count to 2 for a full day and 1 for a
							// half; type 1 sets the out count to 1 or 0.5.
							if(iExp == 0) {
								iNotSwipeCount = 2;
							}else if (iExp == 1) {
								dOutCount = 1;
								sWorkStyle += "1天";
							}
		
				    	}else if(iWorkStyle == 3){
							//下半天,考勤计算状态为-1
				    		sWorkStyle = pGetCaption(1, iExp) + "(下)";
				    		if(iEtmp == 99) {
				    			iEtmp = -1;
				    		}else {
				    			iEtmp--;
				    		}
		
							if(iExp == 0) {
								iNotSwipeCount = 1;
							}else if (iExp == 1) {
								dOutCount = 0.5;
								sWorkStyle += "半天";
							}
		
				    	}else if(iWorkStyle == 4){
							//上半天,考勤计算状态为1
				    		sWorkStyle = pGetCaption(1, iExp) + "(上)";
				    		if(iEtmp == 99) {
				    			iEtmp = 1;
				    		}else {
				    			iEtmp++;
				    		}
				    		
							if(iExp == 0) {
								iNotSwipeCount = 1;
							}else if (iExp == 1) {
								dOutCount = 0.5;
								sWorkStyle += "半天";
							}
		
				    	}else {
		
				    		sWorkStyle = "";
				    		
				    	}
				    	if(sWorkStyle.length()>0) {
				    		if(sDataSource.length() == 0) {
				    			sDataSource = sWorkStyle;
				    		}else{
				    			sDataSource += "/" + sWorkStyle;
				    		}
	
				    	}
	
					}
		
			    }

			}
			
			// Punch records count only when neither source covers the whole day and their halves
			// do not add to 0; leave +1 with an explanation -1 sums to 0 and the status becomes
			// '0'.
			if((iLtmp != 0) && (iEtmp != 0) && ((iLtmp+iEtmp) != 0)) {
		 
				if((IRecordStyle != null) && (IRecordStyle.length > 0)) {
	
					for(int i = 0; i < IRecordStyle.length; i++) {
	
						iWorkStyle = IRecordStyle[i];
						sWorkStyle = pGetCaption(0, iWorkStyle);
						if(sWorkStyle.length()>0) {
							if(sDataSource.length() == 0) {
								sDataSource = sWorkStyle;
							}else{
								sDataSource += "/" + sWorkStyle;
							}
						}
	
				    	// Event 0 replaces the status with '0'; events 1 and 3 are kept unless a
				    	// tracker is +1, events 2 and 4 unless a tracker is -1, in which case the
				    	// status becomes '0'; event 5 replaces it with '5'. Kept codes are joined
				    	// with ';'.
				    	if (iWorkStyle == 0) {
				    		sWorkZhuangTai = "0";
						  
				    	}else if((iWorkStyle >= 1) && (iWorkStyle <= 4)) {
	
							if((iWorkStyle == 1) || (iWorkStyle == 3)) {
								if((iLtmp != 1 ) && (iEtmp != 1)) {
									sWorkZhuangTai += (sWorkZhuangTai.length() == 0 ? "" : ";")+iWorkStyle;
								}else {
						    		sWorkZhuangTai = "0";
								}
							}else {
								if((iLtmp != -1 ) && (iEtmp != -1)) {
									sWorkZhuangTai += (sWorkZhuangTai.length() == 0 ? "" : ";")+iWorkStyle;
								}else {
						    		sWorkZhuangTai = "0";
								}
							}
	
						}else if (iWorkStyle == 5){
							sWorkZhuangTai = "" + iWorkStyle;
						}
			
					}
		
				}else {
					
					// Without punch records a half covered by leave or explanation sets '4' for +1
					// and '3' for -1, the explanation taking precedence.
					if(iLtmp == 1) {
						sWorkZhuangTai = "4";
					}else if (iLtmp == -1) {
						sWorkZhuangTai = "3";
					}

					if(iEtmp == 1) {
						sWorkZhuangTai = "4";
					}else if (iEtmp == -1) {
						sWorkZhuangTai = "3";
					}

				}

			}else {
				sWorkZhuangTai = "0";
			}

			// Nothing decided: status '5'.
			if (sWorkZhuangTai.length() == 0){
				sWorkZhuangTai = "5";
			}

			String sOverTimeInfo = pGetWorkOverTimeInfo(ui, iEmpID, sDate, bNeedAudited);
		
			int iOverTimeStyle = -1;		
		
			if((sOverTimeInfo.length()>0)) {

				String[] aInfo = sOverTimeInfo.split(";");

				// Overtime info 'days;style' adds its caption and days to the data source and
				// appends ';8' to the status; a zero amount or empty caption resets it to 0 and
				// -1.
				if(aInfo.length == 2 && StringUtil.isNumeric(aInfo)) {
					//加班信息
						dJiabanCount = VariantConvertor.toDouble(aInfo[0]);
						iOverTimeStyle = VariantConvertor.toInt(aInfo[1]);
						
			    		sWorkStyle = pGetCaption(3,iOverTimeStyle);

			    		if((dJiabanCount > 0) && (sWorkStyle.length() > 0)){
				    		if(sDataSource.length() == 0) {
				    			sDataSource = sWorkStyle + dJiabanCount + "天";
				    		}else{
				    			sDataSource += "/" + sWorkStyle + dJiabanCount + "天";
				    		} 
				    		
				    		sWorkZhuangTai = sWorkZhuangTai +";8";
				    		
			    		}else {
			    			dJiabanCount = 0.0;
			    			iOverTimeStyle = -1;
			    		}
		    		
				}
			
			}

			// Field order: status, data source, missed punches, out count, overtime days, overtime
			// style, then the nine leave totals.
			sReturn = sWorkZhuangTai+":"+sDataSource +":"+ iNotSwipeCount + ":" + dOutCount + ":" + dJiabanCount+":"+iOverTimeStyle+":"
			+ dShijia+":"+dBingjia+":"+dNianjia+":"+dHunjia+":"+dChanjia+":"+dHulijia+":"+dSangjia+":"+dBuxiu +":"+ dOther;
			
		return sReturn;
	}
    
	private String pGetRestDayStyle(BillViewer ui,int iEmpID,String sDate,boolean bNeedAudited) throws Throwable
	{
		// Rest days only look at overtime: with it the status is '8' and the data source names it;
		// without it '9'.
		String sOverTimeInfo = this.pGetWorkOverTimeInfo(ui,iEmpID,sDate,bNeedAudited);
		String[ ] aOverTimeInfo = sOverTimeInfo.split(";");
		
		double dtotaltime  = 0.0;
		int iStyle = -1;
		
		String sDataSource = "";
		String sWorkStatus = "";
		if(aOverTimeInfo.length==2 && StringUtil.isNumeric(aOverTimeInfo))
		{
			dtotaltime = VariantConvertor.toDouble(aOverTimeInfo[0]);
			iStyle = VariantConvertor.toInt(aOverTimeInfo[1]);
			sWorkStatus = "8";//加班
			sDataSource = this.pGetCaption(3, iStyle)+dtotaltime+"天";
		}
		else
		{
			sWorkStatus = "9";//已休息
		}
		String sReturn = "";
		// Same 15-field layout as the working-day string, with zero punch, out and leave counts.
		sReturn = sWorkStatus+":"+sDataSource+":0:0:"+dtotaltime+":"+iStyle+":0:0:0:0:0:0:0:0:0";
		
		return sReturn;
	}

	private Integer[] pGetWorkRecordStyle(BillViewer ui,int iEmpID,int iHRCategoryID,String sDate,boolean bNeedAudited) throws Throwable
    {
        int dbType=App.getEnv(ui).getDBType();
        String sSQL = "select employee,recorddate,starttime,endtime,department from SCM_HRWorkRecordDtl d left join SCM_HRWorkRecordHead h on d.billid=h.billid ";
        // Punch records of the employee on the date, audited ones only when requested, read
        // through the global Env.
        String sWhereClause = "where employee="+iEmpID+" and recorddate="+UtilSQL.Date2SQLstr(dbType,sDate);
        if(bNeedAudited)
        {
        	sWhereClause = sWhereClause+" and h.Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = null;
        rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
        
        ArrayList<TypeHRWorkTime> aWorkTimeRecords = new ArrayList<TypeHRWorkTime>();
        
        String sRecordDate = "";
        String sStartTime = "";
        String sEndTime = "";
        
        if(rstRecord.bkSize() > 0)
        {
            rstRecord.bkBeforeFirst();
            
            while(rstRecord.bkNext())
            {
                sRecordDate = rstRecord.bkGetString("recorddate");
                sStartTime = rstRecord.bkGetString("starttime");
                sEndTime = rstRecord.bkGetString("endtime");
                
                TypeHRWorkTime tHRWorkTime = new TypeHRWorkTime();
                tHRWorkTime.setDate(sRecordDate,sRecordDate);
                tHRWorkTime.setStartTime(sStartTime);
                tHRWorkTime.setEndTime(sEndTime);
                
                aWorkTimeRecords.add(tHRWorkTime);
            }
            
            //对考勤数据进行排序
            RefParameter<Integer[]> refStartTime = new RefParameter<Integer[]>();
            RefParameter<Integer[]> refEndTime = new RefParameter<Integer[]>();
            // The records are reduced to one start and one end time, which are then classified by
            // the work category.
            this.pGetValidData(iHRCategoryID,aWorkTimeRecords,refStartTime,refEndTime);
            Integer[] iStartTime = refStartTime.getValue();
            Integer[] iEndTime = refEndTime.getValue();
            //此表中直接存的是考勤结果，则需要重新计算
            //返回该员工当天的时间情况（汇总）
            Integer[] IEventType = this.getEventType(iHRCategoryID, iStartTime, iEndTime);
            
            return IEventType.clone();
        }
        else
        {
            // No punch records gives null; the caller then relies on the half-day trackers.
            return null;
        }
    }
    
    private Integer[] pGetWorkExplanationStyle(BillViewer ui,int iEmpID,int iHRCategoryID,String sDate,boolean bNeedAudited) throws Throwable
    {
    	Integer[] IR = null;
    	
    	String sStartDate = "";
        String sEndDate = "";
        String sStartTime = "";
        String sEndTime = "";
        ArrayList<Integer> aReturn = new ArrayList<Integer>();
        int iExpStyle = 0;
        int iEventStyle = 5;//默认是旷工的
        int iStartHour = -1;
        int iStartMinute = -1;
        int iEndHour = -1;
        int iEndMinute = -1;
        
        WorkCategory oWC = new WorkCategory(iHRCategoryID);
        
        int dbType=App.getEnv(ui).getDBType();
        String sSQLDate = UtilSQL.Date2SQLstr(dbType,sDate);
        String sSQL = "select startdate,starttime,enddate,endtime,style,employee  from SCM_HRWorkExplanationDtl d left join SCM_HRWorkExplanationHead h on d.billid=h.billid ";
        // Explanation documents whose date range covers the day.
        String sWhereClause = "where employee="+iEmpID+" and startdate<="+sSQLDate+" and enddate>="+sSQLDate;
        if(bNeedAudited)
        {
        	sWhereClause = sWhereClause+" and h.Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
        
        if(rstRecord.bkSize() > 0)
        {
        	String sReturn = "";
            rstRecord.bkBeforeFirst();
            
            while(rstRecord.bkNext())
            {
                sStartDate = rstRecord.bkGetString("startdate");
                sEndDate = rstRecord.bkGetString("enddate");
                sStartTime = rstRecord.bkGetString("starttime");
                sEndTime = rstRecord.bkGetString("endtime");
                iExpStyle = rstRecord.bkGetInt("style");
                
                TypeHRWorkTime tHRWorkTime = new TypeHRWorkTime();
                tHRWorkTime.setDate(sStartDate, sEndDate);
                tHRWorkTime.setStartTime(sStartTime);
                tHRWorkTime.setEndTime(sEndTime);
                
                // On the document's first day its own start time is used, on later days the
                // category's start; likewise its own end time on its last day and the category's
                // end before that.
                Date dStartDate = tHRWorkTime.getStartDate();
                Date dEndDate = tHRWorkTime.getEndDate();
                Date dCurDate = DateUtil.getDate(sDate);
                
                //取开始时间
                if(dCurDate.compareTo(dStartDate)==0)
                {
                	//当前日期等于开始时间
                	iStartHour = tHRWorkTime.getStartHour();
                	iStartMinute = tHRWorkTime.getStartMinute();
                }
                else if(dCurDate.compareTo(dStartDate)>0)
                {
                	iStartHour = oWC.getStartHour();
                	iStartMinute = oWC.getStartMinute();
                }
                
                //取结束时间
                if(dCurDate.compareTo(dEndDate)==0)
                {
                	iEndHour = tHRWorkTime.getEndHour();
                	iEndMinute = tHRWorkTime.getEndMinute();
                }
                else if(dCurDate.compareTo(dEndDate)<0)
                {
                	iEndHour = oWC.getEndHour();
                	iEndMinute = oWC.getEndMinute();
                }
                
                Integer[] IStartTime = new Integer[2];
                Integer[] IEndTime = new Integer[2];
                IStartTime[0]= iStartHour;
                IStartTime[1]= iStartMinute;
                IEndTime[0]= iEndHour;
                IEndTime[1]= iEndMinute;
                //根据开始和结束时间，看哪些时段在上下班范围内，返回正常上班，早退 -->
                //补考请假 加班，就算当前时段有不在工作时段，也不算旷工
                //故直接全部返回，只有当剔除掉其他，剩余的才是无效的时段
                Integer[] IEventType = this.getEventType(iHRCategoryID, IStartTime, IEndTime);
                
                // Events 0-5 are kept, 6 and 7 count as 0 and anything else as 5; only non-5
                // events are collected as 'event:type'.
                for(int i=0;i<IEventType.length;i++)
                {
                    if(IEventType[i]>=0&&IEventType[i]<=5)
                    {
                        iEventStyle = IEventType[i];
                    }
                    else if(IEventType[i]>=6 && IEventType[i]<=7)
                    {
                        iEventStyle = 0;//补考的可以认为是正常的
                    }
                    else
                    {
                        iEventStyle = 5;//其他的认为是旷工
                    }
                    
                    if(iEventStyle!=5)
                    {
                    	if(sReturn.length()==0)
                    	{
                    		sReturn += (iEventStyle+":"+iExpStyle);
                    	}
                    	else
                    	{
                    		sReturn += (";"+iEventStyle+":"+iExpStyle);                        
                    	}
                    }
                }
            }
            
            String[] aStrStyle = StringUtil.split(sReturn, ";");
            
            for(int i=0;i<aStrStyle.length;i++)
            {
            	String[] aEventStyle = StringUtil.split(aStrStyle[i], ":");
            	// Only events 0-4 are returned, as flattened [event, type] pairs, and the scan
            	// stops after the first event 0.
            	if(StringUtil.isNumeric(aEventStyle)&&aEventStyle.length==2)
            	{
            		//有多种优先级，取第一种
            		//因为事假包含上下班，无需考虑，
            		//如果有满足上班时间的，则优先考虑有请假类型的
            		int iEStyle = VariantConvertor.toInt(aEventStyle[0]);
            		int iPStyle = VariantConvertor.toInt(aEventStyle[1]);
            		//仅取上班的类型
            		if(iEStyle>=0 && iEStyle<5)
            		{
	            		aReturn.add(iEStyle);
	            		aReturn.add(iPStyle);
            		}
            		else
            		{
            			continue;
            		}
            		
            		//如果是正常上下班的类型，则直接返回
            		if(iEStyle==0)
            		{
            			break;
            		}
            	}
            }
        }

        int iSize = aReturn==null?0:aReturn.size();
        if(aReturn != null && iSize>0)
        {
            IR=new Integer[aReturn.size()];
            for(int i=0;i<iSize;i++)
            {
            	IR[i] = aReturn.get(i);
            }
            
            // Returns a copy, or null when nothing qualified.
            return IR.clone();
        }
        else
        {
            return null;
        }
    }
    
    private String[] pGetWorkLeaveStyle(BillViewer ui,int iEmpID,int iHRCategoryID,String sDate,boolean bNeedAudited) throws Throwable
    {
    	String sStartDate = "";
        String sEndDate = "";
        String[] aStrStyle = null;
        int iExpStyle = 0;
        int iEventStyle = 5;//默认是旷工的
        int iStartHour = -1;
        int iStartMinute = -1;
        int iEndHour = -1;
        int iEndMinute = -1;
        String sTotalTime = "-1";
        
        WorkCategory oWC = new WorkCategory(iHRCategoryID);
        
        int dbType=App.getEnv(ui).getDBType();
        String sSQLDate = UtilSQL.Date2SQLstr(dbType,sDate);
        String sSQL = "select begindate,beginhour,beginminute,enddate,endhour,endminute,leavestyle as style,employee,totaltime from SCM_HRWorkLeaveHead h ";
        String sWhereClause = "where employee="+iEmpID+" and begindate<="+sSQLDate+" and enddate>="+sSQLDate;
        if(bNeedAudited)
        {
        	sWhereClause = sWhereClause+" and Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
        
        if(rstRecord.bkSize() > 0)
        {
        	String sReturn = "";
            double dtotaltime  = 0.0;
            rstRecord.bkBeforeFirst();
            
            while(rstRecord.bkNext())
            {
                sStartDate = rstRecord.bkGetString("begindate");
                sEndDate = rstRecord.bkGetString("enddate");
                iStartHour = rstRecord.bkGetInt("beginhour");
                iStartMinute = rstRecord.bkGetInt("beginminute");
                iEndHour = rstRecord.bkGetInt("endhour");
                iEndMinute = rstRecord.bkGetInt("endminute");
                iExpStyle = rstRecord.bkGetInt("style");
                sTotalTime = VariantConvertor.toString(rstRecord.bkGetObject("totaltime"));
                
                TypeHRWorkTime tHRWorkTime = new TypeHRWorkTime();
                tHRWorkTime.setDate(sStartDate, sEndDate);
                tHRWorkTime.setStartHour(iStartHour);
                tHRWorkTime.setStartMinute(iStartMinute);
                tHRWorkTime.setEndHour(iEndHour);
                tHRWorkTime.setEndMinute(iEndMinute);
                
                Date dStartDate = tHRWorkTime.getStartDate();
                Date dEndDate = tHRWorkTime.getEndDate();
                Date dCurDate = DateUtil.getDate(sDate);
                
                //取开始时间
                if(dCurDate.compareTo(dStartDate)==0)
                {
                	//当前日期等于开始时间
                	iStartHour = tHRWorkTime.getStartHour();
                	iStartMinute = tHRWorkTime.getStartMinute();
                }
                else if(dCurDate.compareTo(dStartDate)>0)
                {
                	iStartHour = oWC.getStartHour();
                	iStartMinute = oWC.getStartMinute();
                }
                
                //取结束时间
                if(dCurDate.compareTo(dEndDate)==0)
                {
                	iEndHour = tHRWorkTime.getEndHour();
                	iEndMinute = tHRWorkTime.getEndMinute();
                }
                else if(dCurDate.compareTo(dEndDate)<0)
                {
                	iEndHour = oWC.getEndHour();
                	iEndMinute = oWC.getEndMinute();
                }
                
                Integer[] IStartTime = new Integer[2];
                Integer[] IEndTime = new Integer[2];
                IStartTime[0]= iStartHour;
                IStartTime[1]= iStartMinute;
                IEndTime[0]= iEndHour;
                IEndTime[1]= iEndMinute;
                //根据开始和结束时间，看哪些时段在上下班范围内，返回正常上班，早退 -->
                //补考请假 加班，就算当前时段有不在工作时段，也不算旷工
                //故直接全部返回，只有当剔除掉其他，剩余的才是无效的时段
                Integer[] IEventType = this.getEventType(iHRCategoryID, IStartTime, IEndTime);
                
                for(int i=0;i<IEventType.length;i++)
                {
                    if(IEventType[i]>=0 && IEventType[i]<=5)
                    {
                        iEventStyle = IEventType[i];
                    }
                    else if(IEventType[i]>=6 && IEventType[i]<=7)
                    {
                        iEventStyle = 0;//补考的可以认为是正常的，不过应该不存在？
                    }
                    else
                    {
                        iEventStyle = 5;//其他的认为是旷工
                    }
                    
                    if(iEventStyle!=5)
                    {
                    	if(iEventStyle>=0 && iEventStyle<=3)
                    	{
                    		dtotaltime = 1.0;
                    	}
                    	else if(iEventStyle>=3 && iEventStyle<=4)
                    	{
                    		dtotaltime = 0.5;
                    	}
                    	
                    	if(sReturn.length()==0)
                    	{
                    		sReturn += (iEventStyle+":"+iExpStyle+":"+dtotaltime);
                    	}
                    	else
                    	{
                    		sReturn += (";"+iEventStyle+":"+iExpStyle+":"+dtotaltime);                        
                    	}
                    }
                }
            }
            //有多种优先级，取第一种
            aStrStyle = StringUtil.split(sReturn, ";");
        }

        if(aStrStyle!=null && aStrStyle.length > 0)
        {
        	
            return aStrStyle.clone();
        }
        else
        {
            return null;
        }
    }
    
    private String pGetCaption(int iBillType,int iStyle)
    {
        String sReturn = "";
        if(iBillType == 2)
        {
            //请假
            switch(iStyle)
            {
                case 0:sReturn="事假";break;
                case 1:sReturn="病假";break;
                case 2:sReturn="年假";break;
                case 3:sReturn="婚假";break;
                case 4:sReturn="产假";break;
                case 5:sReturn="护理假";break;
                case 6:sReturn="丧假";break;
                case 7:sReturn="补休";break;
                default:sReturn="其它休假";break;
            }
        }
        else if(iBillType == 1)
        {
            //补考
            switch(iStyle)
            {
                case 0:sReturn="漏打卡";break;
                case 1:sReturn="外出工作";break;
                default:break;
            }
        }
        else if(iBillType==3)
        {
        	//加班
        	switch(iStyle)
        	{
        		case 0:sReturn="正常工作日加班";break;
        		case 1:sReturn="周末加班";break;
        		case 2:sReturn="公共节假日加班";break;
        		default:break;
        	}
        }
        else
        {
            //考勤
            switch(iStyle)
            {
                case 0:sReturn="正常";break;
                case 1:sReturn="迟到";break;
                case 2:sReturn="早退";break;
                case 3:sReturn="上班缺勤";break;
                case 4:sReturn="下班缺勤";break;
                case 5:sReturn="旷工";break;
                case 6:sReturn="段内休息下班未刷卡";break;
                case 7:sReturn="段内休息上班未刷卡";break;
                default:break;
            }
        }
        
        return sReturn;
        
    }
    
    private String pGetWorkOverTimeInfo(BillViewer ui,int iEmpID,String sDate,boolean bNeedAudited) throws Throwable
    {
    	String sReturn = "";
		double dtotaltime  = 0.0;
		int iStyle = 0;
		
        int dbType=App.getEnv(ui).getDBType();
        String sSQL = "select begindate,beginhour,beginminute,WorkCategory as style,enddate,endhour,endminute,employee,totaltime from SCM_HRWorkOverTimeHead h ";
        String sWhereClause = "where employee="+iEmpID+" and begindate="+UtilSQL.Date2SQLstr(dbType,sDate);
        if(bNeedAudited)
        {
        	sWhereClause = sWhereClause+" and Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
		
        if(rstRecord.bkSize()>0)
        {
        	rstRecord.bkBeforeFirst();
        	
        	while(rstRecord.bkNext())
        	{
        		dtotaltime += rstRecord.bkGetDouble("totaltime");
        		iStyle = rstRecord.bkGetInt("style");
        	}
        }
        
        if(dtotaltime > 0.0)
        {
        	sReturn = ""+dtotaltime+";"+iStyle;
        }
    	
    	return sReturn;
	}
	private void pGetValidData(int iHRCategoryID, ArrayList<TypeHRWorkTime> aWorkTimeRecords,
			RefParameter<Integer[]> refStartTime, RefParameter<Integer[]> refEndTime) throws Throwable {

		int iOnDutyFirstHour = -1;
		int iOnDutyFirstMinute = -1;
		int iOnDutyLastHour = -1;
		int iOnDutyLastMinute = -1;
		int iOffDutyFirstHour = -1;
		int iOffDutyFirstMinute = -1;
		int iOffDutyLastHour = -1;
		int iOffDutyLastMinute = -1;

		int iIsValid = 0;
		WorkCategory oWC = new WorkCategory(iHRCategoryID);

		for (int i = 0; i < aWorkTimeRecords.size(); i++) {
			TypeHRWorkTime tHRWorkTime = aWorkTimeRecords.get(i);
			int itempStartHour = tHRWorkTime.getStartHour();
			int itempStartMinute = tHRWorkTime.getStartMinute();
			int itempEndHour = tHRWorkTime.getEndHour();
			int itempEndMinute = tHRWorkTime.getEndMinute();

			Integer[] IStartTime = new Integer[2];
			IStartTime[0] = itempStartHour;
			IStartTime[1] = itempStartMinute;
			Integer[] IEndTime = new Integer[2];
			IEndTime[0] = itempEndHour;
			IEndTime[1] = itempEndMinute;

			iIsValid = oWC.isValidRecord(IStartTime, IEndTime);
			if (iIsValid != 3) {

				if (iIsValid == 0) {

					if ((iOnDutyFirstHour == -1) && (iOnDutyFirstMinute == -1)) {
						iOnDutyFirstHour = itempStartHour;
						iOnDutyFirstMinute = itempStartMinute;
					}
					if ((iOnDutyLastHour == -1) && (iOnDutyLastMinute == -1)) {
						iOnDutyLastHour = itempStartHour;
						iOnDutyLastMinute = itempStartMinute;
					}
					if ((iOffDutyFirstHour == -1) && (iOffDutyFirstMinute == -1)) {
						iOffDutyFirstHour = itempEndHour;
						iOffDutyFirstMinute = itempEndMinute;
					}
					if ((iOffDutyLastHour == -1) && (iOffDutyLastMinute == -1)) {
						iOffDutyLastHour = itempEndHour;
						iOffDutyLastMinute = itempEndMinute;
					}

					if (iOnDutyFirstHour <= itempStartHour) {
						if (iOnDutyFirstHour == itempStartHour) {
							if (iOnDutyFirstMinute < itempStartMinute) {
								iOnDutyFirstMinute = itempStartMinute;
							}
						} else {
							iOnDutyFirstHour = itempStartHour;
							iOnDutyFirstMinute = itempStartMinute;
						}
					}

					if (iOnDutyLastHour >= itempStartHour) {
						if (iOnDutyLastHour == itempStartHour) {
							if (iOnDutyLastMinute > itempStartMinute) {
								iOnDutyLastMinute = itempStartMinute;
							}
						} else {
							iOnDutyLastHour = itempStartHour;
							iOnDutyLastMinute = itempStartMinute;
						}
					}

					if (iOffDutyFirstHour <= itempEndHour) {
						if (iOffDutyFirstHour == itempEndHour) {
							if (iOffDutyFirstMinute < itempEndMinute) {
								iOffDutyFirstMinute = itempEndMinute;
							}
						} else {
							iOffDutyFirstHour = itempEndHour;
							iOffDutyFirstMinute = itempEndMinute;
						}
					}

					if (iOffDutyLastHour >= itempEndHour) {
						if (iOffDutyLastHour == itempEndHour) {
							if (iOffDutyLastMinute > itempEndMinute) {
								iOffDutyLastMinute = itempEndMinute;
							}
						} else {
							iOffDutyLastHour = itempEndHour;
							iOffDutyLastMinute = itempEndMinute;
						}
					}
				} else if (iIsValid == 1) {
					if ((iOffDutyFirstHour == -1) && (iOffDutyFirstMinute == -1)) {
						iOffDutyFirstHour = itempEndHour;
						iOffDutyFirstMinute = itempEndMinute;
					}
					if ((iOffDutyLastHour == -1) && (iOffDutyLastMinute == -1)) {
						iOffDutyLastHour = itempEndHour;
						iOffDutyLastMinute = itempEndMinute;
					}

					if (iOffDutyFirstHour <= itempEndHour) {
						if (iOffDutyFirstHour == itempEndHour) {
							if (iOffDutyFirstMinute < itempEndMinute) {
								iOffDutyFirstMinute = itempEndMinute;
							}
						} else {
							iOffDutyFirstHour = itempEndHour;
							iOffDutyFirstMinute = itempEndMinute;
						}
					}

					if (iOffDutyLastHour >= itempEndHour) {
						if (iOffDutyLastHour == itempEndHour) {
							if (iOffDutyLastMinute > itempEndMinute) {
								iOffDutyLastMinute = itempEndMinute;
							}
						} else {
							iOffDutyLastHour = itempEndHour;
							iOffDutyLastMinute = itempEndMinute;
						}
					}
				} else if (iIsValid == 2) {
					if ((iOnDutyFirstHour == -1) && (iOnDutyFirstMinute == -1)) {
						iOnDutyFirstHour = itempStartHour;
						iOnDutyFirstMinute = itempStartMinute;
					}
					if ((iOnDutyLastHour == -1) && (iOnDutyLastMinute == -1)) {
						iOnDutyLastHour = itempStartHour;
						iOnDutyLastMinute = itempStartMinute;
					}

					if (iOnDutyFirstHour <= itempStartHour) {
						if (iOnDutyFirstHour == itempStartHour) {
							if (iOnDutyFirstMinute < itempStartMinute) {
								iOnDutyFirstMinute = itempStartMinute;
							}
						} else {
							iOnDutyFirstHour = itempStartHour;
							iOnDutyFirstMinute = itempStartMinute;
						}
					}

					if (iOnDutyLastHour >= itempStartHour) {
						if (iOnDutyLastHour == itempStartHour) {
							if (iOnDutyLastMinute > itempStartMinute) {
								iOnDutyLastMinute = itempStartMinute;
							}
						} else {
							iOnDutyLastHour = itempStartHour;
							iOnDutyLastMinute = itempStartMinute;
						}
					}
				}
			}
		}

		int iStartHour = -1;
		int iStartMinute = -1;
		int iEndHour = -1;
		int iEndMinute = -1;

		int iOnDutyData = 0;
		int iOffDutyData = 0;

		iOnDutyData = oWC.getOndutyData();
		iOffDutyData = oWC.getOffdutyData();

		iStartHour = iOnDutyData == 1 ? iOnDutyLastHour : iOnDutyFirstHour;
		iStartMinute = iOnDutyData == 1 ? iOnDutyLastMinute : iOnDutyFirstMinute;
		iEndHour = iOffDutyData == 1 ? iOffDutyLastHour : iOffDutyFirstHour;
		iEndMinute = iOffDutyData == 1 ? iOffDutyLastMinute : iOffDutyFirstMinute;

		Integer[] iStartTime = new Integer[2];

		iStartTime[0] = iStartHour;
		iStartTime[1] = iStartMinute;
		Integer[] iEndTime = new Integer[2];
		iEndTime[0] = iEndHour;
		iEndTime[1] = iEndMinute;

		refStartTime.setValue(iStartTime);
		refEndTime.setValue(iEndTime);
	}

	@SuppressWarnings("unused")
	private Integer[] getEventType(int iHRCategoryID, Integer[] IOnDutyTime, Integer[] IOffDutyTime) throws Throwable {
		int iReturn = 5;
		WorkCategory oWC = new WorkCategory(iHRCategoryID);
		int iIsValid = oWC.isValidRecord(IOnDutyTime, IOffDutyTime);
		if (iIsValid == 3) {
			iReturn = 5;
			Integer[] IR = new Integer[1];
			IR[0] = iReturn;

			return IR.clone();
		}

		Integer[] IEventType = oWC.getTimeEventType(IOnDutyTime, IOffDutyTime);

		return IEventType.clone();
	}

	private boolean CreateHRZZBill(BillViewer ui, Object[] paras) throws Throwable {
		if (paras.length < 1) {
			return false;
		}

		int iGridIndex = VariantConvertor.toInt(paras[0]);
		int iCurZhiJiID = VariantConvertor.toInt(paras[1]);
		String sRDate = VariantConvertor.toString(paras[2]);

		int iBillTypeID = 2001;
		if (paras.length > 3) {
			iBillTypeID = VariantConvertor.toInt(paras[3]);
		}

		int iOldRow = ui.getActiveRow();
		int iOldGrid = ui.getActiveGrid();

		BillDocument oNewDoc = new BillDocument(ui.getEnv(), BillUIHelp.getMetaTable("HRShiYongQiZhuanZheng"));

		ui.setActiveGrid(iGridIndex);

		int iFirstRow = ui.getFirstDataRow();
		int iRows = ui.getLastDataRow();

		for (int i = iFirstRow; i <= iRows; i++) {
			ui.setActiveRow(i);
			if (VariantConvertor.toInt(ui.getValue("G_IsChoose")) != 0) {

				int iEmpID = VariantConvertor.toInt(ui.getValue("G_Employee"));
				int iDepID = VariantConvertor.toInt(ui.getValue("G_DEPARTMENT"));
				int iZhiWuID = VariantConvertor.toInt(ui.getValue("G_ZhiWu"));
				int iZhiWeiID = VariantConvertor.toInt(ui.getValue("G_ZhiWei"));
				int iZhiChengID = VariantConvertor.toInt(ui.getValue("G_ZhiCheng"));
				int iPreZhiJiID = VariantConvertor.toInt(ui.getValue("G_ZhiJi"));
				String sFinishDate = VariantConvertor.toString(ui.getValue("G_FinishDate"));
				String sEntryDate = VariantConvertor.toString(ui.getValue("G_ENTRYDATE"));
				String sCode = VariantConvertor.toString(ui.getValue("G_CODE"));

				oNewDoc.reset();

				BKRowSet rstHRZZ = oNewDoc.rstHead();
				rstHRZZ.bkInsertRow();
				rstHRZZ.bkUpdateObject("CorpID", ui.getEnv().getCorpID());
				rstHRZZ.bkUpdateObject("BillTypeID", iBillTypeID);
				rstHRZZ.bkUpdateObject("BillDate", DateUtil.getCurrDate());
				rstHRZZ.bkUpdateObject("Month", DateUtil.format2(DateUtil.getCurrDate(), new SimpleDateFormat("yyyyMM")));
				rstHRZZ.bkUpdateObject("Status", 0);

				rstHRZZ.bkUpdateObject("Employee", iEmpID);
				rstHRZZ.bkUpdateObject("Department", iDepID);
				rstHRZZ.bkUpdateObject("zhiwu", iZhiWuID);
				rstHRZZ.bkUpdateObject("zhicheng", iZhiChengID);
				rstHRZZ.bkUpdateObject("zhiwei", iZhiWeiID);
				rstHRZZ.bkUpdateObject("WorkStatus", 10000);
				rstHRZZ.bkUpdateObject("ruzhiriqi", sEntryDate);
				rstHRZZ.bkUpdateObject("rdate", sRDate);

				rstHRZZ.bkUpdateObject("Maker", ui.getEnv().getOperatorID());
				rstHRZZ.bkUpdateObject("Mender", ui.getEnv().getOperatorID());
				rstHRZZ.bkUpdateObject("Checker", -1);
				rstHRZZ.bkUpdateObject("MakeDate", DateUtil.getCurrDate());
				rstHRZZ.bkUpdateObject("EditDate", DateUtil.getCurrDate());
				rstHRZZ.bkUpdateObject("CheckDateTime", null);
				rstHRZZ.bkUpdateObject("Notes", "");
				rstHRZZ.bkUpdateObject("CorpAwID", 10000);

				rstHRZZ.bkUpdateObject("Code", sCode);
				rstHRZZ.bkUpdateObject("shimanriqi", sFinishDate);
				rstHRZZ.bkUpdateObject("PreZhiJi", iPreZhiJiID);
				rstHRZZ.bkUpdateObject("curzhiji", iCurZhiJiID);
				rstHRZZ.bkUpdateObject("resume", "");

				BillViewer oNewUI = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				oNewUI.runUIOpt("B_TreeSave");
				oNewUI.runUIOpt("TreeUIClose");
			}
		}

		ui.setActiveGrid(iOldGrid);
		ui.setActiveRow(iOldRow);

		return true;
	}

	private boolean CreateHRZSYBill(BillViewer ui, Object[] paras) throws Throwable {
		if (paras.length < 1) {
			return false;
		}

		int iGridIndex = VariantConvertor.toInt(paras[0]);
		int iCurWorkStatusID = VariantConvertor.toInt(paras[1]);
		String sShiYongFrom = VariantConvertor.toString(paras[2]);
		String sShiYongTo = VariantConvertor.toString(paras[3]);

		int iBillTypeID = 2002;
		if (paras.length > 4) {
			iBillTypeID = VariantConvertor.toInt(paras[4]);
		}

		int iOldRow = ui.getActiveRow();
		int iOldGrid = ui.getActiveGrid();

		BillDocument oNewDoc = new BillDocument(ui.getEnv(), BillUIHelp.getMetaTable("HRZhengShiZhuanShiYong"));

		ui.setActiveGrid(iGridIndex);

		int iFirstRow = ui.getFirstDataRow();
		int iRows = ui.getLastDataRow();

		for (int i = iFirstRow; i <= iRows; i++) {
			ui.setActiveRow(i);
			if (VariantConvertor.toInt(ui.getValue("G_IsChoose")) != 0) {

				int iEmpID = VariantConvertor.toInt(ui.getValue("G_Employee"));
				int iDepID = VariantConvertor.toInt(ui.getValue("G_DEPARTMENT"));
				int iZhiWuID = VariantConvertor.toInt(ui.getValue("G_ZhiWu"));
				int iZhiWeiID = VariantConvertor.toInt(ui.getValue("G_ZhiWei"));
				int iZhiChengID = VariantConvertor.toInt(ui.getValue("G_ZhiCheng"));
				int iPreZhiJiID = VariantConvertor.toInt(ui.getValue("G_ZhiJi"));
				String sFinishDate = VariantConvertor.toString(ui.getValue("G_FinishDate"));
				String sEntryDate = VariantConvertor.toString(ui.getValue("G_EntryDate"));
				String sCode = VariantConvertor.toString(ui.getValue("G_CODE"));

				oNewDoc.reset();

				BKRowSet rstHRZSY = oNewDoc.rstHead();
				rstHRZSY.bkInsertRow();
				rstHRZSY.bkUpdateObject("CorpID", ui.getEnv().getCorpID());
				rstHRZSY.bkUpdateObject("BillTypeID", iBillTypeID);
				rstHRZSY.bkUpdateObject("BillDate", DateUtil.getCurrDate());
				rstHRZSY.bkUpdateObject("Month",
						DateUtil.format2(DateUtil.getCurrDate(), new SimpleDateFormat("yyyyMM")));
				rstHRZSY.bkUpdateObject("Status", 0);

				rstHRZSY.bkUpdateObject("Employee", iEmpID);
				rstHRZSY.bkUpdateObject("Department", iDepID);
				rstHRZSY.bkUpdateObject("zhiwu", iZhiWuID);
				rstHRZSY.bkUpdateObject("zhicheng", iZhiChengID);
				rstHRZSY.bkUpdateObject("zhiji", iPreZhiJiID);
				rstHRZSY.bkUpdateObject("zhiwei", iZhiWeiID);
				rstHRZSY.bkUpdateObject("ruzhiriqi", sEntryDate);

				rstHRZSY.bkUpdateObject("Maker", ui.getEnv().getOperatorID());
				rstHRZSY.bkUpdateObject("Mender", ui.getEnv().getOperatorID());
				rstHRZSY.bkUpdateObject("Checker", -1);
				rstHRZSY.bkUpdateObject("MakeDate", DateUtil.getCurrDate());
				rstHRZSY.bkUpdateObject("EditDate", DateUtil.getCurrDate());
				rstHRZSY.bkUpdateObject("CheckDateTime", null);
				rstHRZSY.bkUpdateObject("Notes", "");
				rstHRZSY.bkUpdateObject("CorpAwID", 10000);

				rstHRZSY.bkUpdateObject("Code", sCode);
				rstHRZSY.bkUpdateObject("shimanriqi", sFinishDate);
				rstHRZSY.bkUpdateObject("ShiYongFrom", sShiYongFrom);
				rstHRZSY.bkUpdateObject("ShiYongTo", sShiYongTo);
				rstHRZSY.bkUpdateObject("reasons", "公司需要");
				rstHRZSY.bkUpdateObject("Resume", "");
				rstHRZSY.bkUpdateObject("PreWorkStatus", 10001);
				rstHRZSY.bkUpdateObject("CurWorkStatus", iCurWorkStatusID);

				BillViewer oNewUI = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				oNewUI.runUIOpt("B_TreeSave");
				oNewUI.runUIOpt("TreeUIClose");
			}
		}

		ui.setActiveGrid(iOldGrid);
		ui.setActiveRow(iOldRow);

		return true;
	}
}
