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

public class UIFormula implements IUIFunction{
	private final NoImpl noImpl = new NoImpl();
	private static final long serialVersionUID = 1L;
	private static TreeMap<String, IUIFunctionImpl> mapFuncImpl = new TreeMap<String, IUIFunctionImpl>();
	
	/**
	 * 按公式名(不区分大小写)查找已注册的实现并执行
	 */
	public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
		f = f.toLowerCase();
		IUIFunctionImpl impl = mapFuncImpl.get(f);
		if(impl==null){
			throw new RuntimeException("unkown function:"+f);
		}
		
		return impl.eval(ui, f, paras);
	}

	public String[] getNames() {
		return mapFuncImpl.keySet().toArray(new String[0]);
	}

	public UIFormula() {
		super();
		init();
	}

	private void init() {
		class  ERAF_GetDictPathNameImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				Object obReturn = ModGLInitialize.GetDictPathName(ui, paras);				    
				return  obReturn ;
			}
		}
		
		mapFuncImpl.put("ERAF_GetDictPathName".toLowerCase(), new ERAF_GetDictPathNameImpl());
		
		
		class   CreatHRZZBillImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				boolean bReturn = CreateHRZZBill(ui, paras);				    
				return  bReturn ;
			}
		}
		
		mapFuncImpl.put("CreatHRZZBill".toLowerCase(), new CreatHRZZBillImpl());
		
		class  CreateHRZSYBillImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				boolean bReturn = CreateHRZSYBill(ui, paras);				    
				return  bReturn ;
			}
		}
		
		mapFuncImpl.put("CreateHRZSYBill".toLowerCase(), new CreateHRZSYBillImpl());
		
		
		//将期间追加到索引值指定的表格中
		class ERAF_PeriodAppendImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				int nGrid = VariantConvertor.toInt(paras[0]);
				ModPeriod.getInstance(App.getEnv(ui)).periodAppend(nGrid, ui);
			}
		}
		mapFuncImpl.put("ERAF_PeriodAppend".toLowerCase(), new ERAF_PeriodAppendImpl());
		//得到0-23的可选列表
		class GetTimeHoursImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
			{
				String sReturn = "";			
				for(int i=0;i<24;i++)
					if(i<10)
						sReturn = sReturn+";0"+i+","+i;
					else
						sReturn = sReturn+";"+i+","+i;
	            sReturn = sReturn.substring(1);
				return sReturn;
			}
		}
		mapFuncImpl.put("GetTimeHours".toLowerCase(), new GetTimeHoursImpl());
		
		//得到0-59的可选列表
		class GetTimeMinutesImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
			{
				String sReturn = "";			
				for(int i=0;i<60;i++)
					if(i<10)
						sReturn = sReturn+";0"+i+","+i;
					else
						sReturn = sReturn+";"+i+","+i;
	            sReturn = sReturn.substring(1);
				return sReturn;
			}
		}
		mapFuncImpl.put("GetTimeMinutes".toLowerCase(), new GetTimeMinutesImpl());
		
		//计算工作时长
		class CalcHRWorkingDayImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				boolean bReturn = CalcWokingDays(ui, paras);				    
				return  bReturn ;
			}
		}
		mapFuncImpl.put("CalcHRWorkingDay".toLowerCase(), new CalcHRWorkingDayImpl());
		
		//刷新UI界面上指定字段的标题
		class ERAF_UpdateUIFieldCaptionImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				String fldKey  = VariantConvertor.toString(paras[0]);
				String caption = VariantConvertor.toString(paras[1]);	
				
				ControlUnit control =ui.BFUI().getControl(fldKey);
				control.setCaption(caption);
			}
		}
		mapFuncImpl.put("ERAF_UpdateUIFieldCaption".toLowerCase(), new ERAF_UpdateUIFieldCaptionImpl());	
		
		// 明细记录合并
		class ERAF_DetailMergeRecordImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
				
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
				String sInitialFld = VariantConvertor.toString(paras[0]);	
				String sFldFinalData = VariantConvertor.toString(paras[1]);	
				String sFldDirect = VariantConvertor.toString(paras[2]);
				String sFldCurrent = VariantConvertor.toString(paras[3]);							
						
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
				String dbColumnName = VariantConvertor.toString(paras[0]);
				String itemFldKey   = VariantConvertor.toString(paras[1]);	
				
				String ids ;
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
				ModPeriod.getInstance(App.getEnv(ui)).RefreshPeriod();
			}
		}
		mapFuncImpl.put("ERAF_RefreshPeriod".toLowerCase(),new RefreshPeriodImpl());
		//通过日期获取期间ID
		class GetPeriodIDByDateImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable
			{
				Date date = VariantConvertor.toDate(paras[0]);
			 	return  ModPeriod.getInstance(App.getEnv(ui)).GetPeriodIdByDate(date);				    
			}
		}
		mapFuncImpl.put("ERAF_GetPeriodIDByDate".toLowerCase(), new GetPeriodIDByDateImpl());
		//给出期间id，获取期间起始时间
		class GetBeginDateByPeriodIdImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				int periodID  = VariantConvertor.toInt(paras[0]);
			 	return  ModPeriod.getInstance(App.getEnv(ui)).GetDateByPeriodId(periodID, true);				    
			}
		}
		mapFuncImpl.put("ERAF_GetBeginDateByPeriodId".toLowerCase(), new GetBeginDateByPeriodIdImpl());
		//查询期间起始年份
		class QueryPeriodYearImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				 Object obReturn = ModPeriod.getInstance(App.getEnv(ui)).QueryPeriodYear();
				return obReturn;
			}
		}
		mapFuncImpl.put("ERAF_QueryPeriodYear".toLowerCase(), new QueryPeriodYearImpl());
		//查询期间起始月份
		class QueryPeriodMonthImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable{
				int iYear  = VariantConvertor.toInt(paras[0]);
				Object obReturn = ModPeriod.getInstance(App.getEnv(ui)).QueryPeriodMonth(iYear);
				return obReturn;  	
			}
		}
		mapFuncImpl.put("ERAF_QueryPeriodMonth".toLowerCase(), new QueryPeriodMonthImpl());
		//重新设定指定grid的期间字段
		class ResetPeriodGridImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable{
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
				String sKey  = VariantConvertor.toString(paras[0]);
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
				
				Env env = App.getEnv(ui);
				
				String sKey  = VariantConvertor.toString(paras[0]);
				Object value = paras[1];
				
				HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
				cache.put(sKey, value);
			}
		}
		mapFuncImpl.put("ERAF_SetSysInfo".toLowerCase(), new SetSysInfoImpl());
		
		//写SysInfo,注：参照ERAF_SetSysInfo处注释,把cache中的数据保存到字典
		class  UpdateSysInfoImpl extends UIFunctionImpl{

			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				Env env = App.getEnv(ui);
				int corpID = env.getCorpID();

				String sSql = "Select ID From Era_SysInfo where CorpID="+corpID;
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
				rst.bkFirst();
				int lID = rst.bkGetInt("ID");
				
				HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
				//是否有SysInfo需要修改
				if(cache.size() > 0){
					
					BillMetaLinkedTable metaTable  = BillUIHelp.getBillMetaData().MetaTables.Item("SysInfo").getLinkedTable();
					BillDocument oDoc = new BillDocument(env,metaTable);
					BillViewer oUIDoc = new BillViewer(ui.getInstanceViewerMgr(), oDoc);
					oUIDoc.getUIExp().evaluate("DicLoad(true,false,"+lID+")", "载入数据");
					for(String oKey:cache.getKeys())
						oDoc.SetFieldValueByKey(oKey, cache.get(oKey));

					oUIDoc.getUIExp().evaluate("DicSave()", "字典保存");
					
					//保存后清除已修改数据
					cache.clear();
				}
				
				//使用Dictionary字典的refresh方法刷新一次缓存
				IDictionary dic= BKDictionarys.INSTANCE.getDictionaryInstance(env,"SysInfo");
				dic.refresh(lID);
			}
			
		}
		mapFuncImpl.put("ERAF_UpdateSysInfo".toLowerCase(), new UpdateSysInfoImpl());
		
		//清空SysInfo缓存(不保存修改)并刷新字典
		class RefreshSysInfoImpl extends UIFunctionImpl{
			@Override
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
				Env env = App.getEnv(ui);
				
				HashMapKeyIgnoreCase<Object> cache = getCacheSysInfo(env);
				cache.clear();
				
				int corpID = env.getCorpID();
				String sSql = "Select ID From Era_SysInfo where CorpID="+corpID;
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, env);
				rst.bkFirst();
				int lID = rst.bkGetInt("ID");
				
				//使用Dictionary字典的refresh方法刷新一次缓存
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),"SysInfo");
				dic.refresh(lID);
			}
		}
		mapFuncImpl.put("ERAF_RefreshSysInfo".toLowerCase(), new RefreshSysInfoImpl());

		
		//对话框
		class  ERAF_MsgBoxImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
				App.getEnv(ui);
				
				String msg = VariantConvertor.toString(paras[0]);		
				Component c = ui.BFDIALOG();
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
					JOptionPaneEx.showMessageDialog(c, msg, title, -1);
					return true;
				case 1:				
				case 2: // 两个按钮: 是/否
					if(App.isWebMid()){
						ModUIHelper.showMsgBox(ui, msg, title, style);
						DelayExp exp = new DelayExp(ui, Exp.getParseNode("GetVariable(__Exp_DialogRet)=0")); //__Exp_DialogRet = 0 -> 是
						//__Exp_DialogRet = 1 -> 否
						//__Exp_DialogRet = 2 -> 取消
						return exp;  //true ->是
					} else 					     
						return JOptionPaneEx.showConfirmDialog(c, msg, title, 0, 3) == 0; 
				case 3:
					if(App.isWebMid()){
						ModUIHelper.showMsgBox(ui, msg, title, style);
						DelayExp exp = new DelayExp(ui, Exp.getParseNode("switch(GetVariable(__Exp_DialogRet)=0,1,GetVariable(__Exp_DialogRet)=1,0,GetVariable(__Exp_DialogRet),false)")); //__Exp_DialogRet = 0 -> 是
						//__Exp_DialogRet = 1 -> 否
						//__Exp_DialogRet = 2 -> 取消
						return exp;  
					} 					
				    // 是 -> 1, 否 -> 0, 取消或关闭 -> 2
				    switch(JOptionPaneEx.showConfirmDialog(c, msg, title, 1, 3)){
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
	
			    return  ModAna.AnaSD_Filter(accountId,index, App.getEnv(ui));
		    }
		} 
		mapFuncImpl.put("ERAF_AnaSD_Filter".toLowerCase(), new  AnaSD_FilterImpl());
		
		class RefreshPanelHideRowImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				ui.getBillUIForm().doWillSetUIStatus();				
				BillForm bfui = ui.BFUI();
				String sPanelKey = VariantConvertor.toString(paras[0]);
				IBillFormPanel oPanel = bfui.getPanelContainer().getPanel(sPanelKey);
				for(BillMetaField oFld:ui.getBillDoc().getMetaTable().MetaFields.values()){
					if(oFld.getUICommon() != null){
						if(oFld.getUICommon().PanelKey.equalsIgnoreCase(sPanelKey)){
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
				bfui.invalidate();
				return true;
			}
		}
		mapFuncImpl.put("RefreshPanelHideRow".toLowerCase(), new  RefreshPanelHideRowImpl());
		
		class RefreshPanelAllHideRowImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				ui.getBillUIForm().doWillSetUIStatus();				
				BillForm bfui = ui.BFUI();
				
				String sPanelKey = VariantConvertor.toString(paras[0]);
				IBillFormPanel oPanel = bfui.getPanelContainer().getPanel(sPanelKey);
				Integer[] aiRowShow = new Integer[oPanel.getRowCount()];
				for(BillMetaField oFld:ui.getBillDoc().getMetaTable().MetaFields.values()){
					if(oFld.getUICommon() != null){
						if(oFld.getUICommon().PanelKey.equalsIgnoreCase(sPanelKey)){
							for(int iRow=oFld.getUICommon().top;iRow < oFld.getUICommon().top+oFld.getUICommon().height;iRow+=2){
								if(aiRowShow[iRow] == null || aiRowShow[iRow]!=1)
									aiRowShow[iRow] = (!ui.BFUI().getHeadVisible(oFld.Key))?(-1):(1);
							}
						}
					}
				}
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
				ModPeriod.getInstance(App.getEnv(ui)).PeriodClear(ui);
			}
		}
		mapFuncImpl.put("ERAF_PeriodClear".toLowerCase(), new PeriodClearImpl());
		
		
		class  GetGLInitPeriodsImpl implements IUIFunctionImpl {
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable{
				String sBeginCaption = VariantConvertor.toString(paras[0]);
				boolean bValueBeforeCaption = (paras.length>1)? VariantConvertor.toBoolean(paras[1]):(false);
				int lStartPeriod = VariantConvertor.toInt(UIFormula.getSysInfo(App.getEnv(ui), "StartPeriodId"));
				return ModPeriod.getInstance(App.getEnv(ui)).GetInitialPeriod(sBeginCaption, lStartPeriod, bValueBeforeCaption);
			}
		}
		mapFuncImpl.put("ERAF_GetGLInitPeriods".toLowerCase(), new GetGLInitPeriodsImpl());
		
		//移走公式缓存内容
		class  RemoveExpResultImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				String sDBKey = VariantConvertor.toString(paras[0]);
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
				sKey     = VariantConvertor.toString(paras[0]);
				
				if(!cachedRowSets.containsKey(sKey))
				{
					sSql     = VariantConvertor.toString(paras[1]);
					synchronized (cachedRowSets) {
						cachedRowSets.put(sKey,BillMidLib.MBillContext_DBQuery(sSql,true,false,env));
					}
				}
				BKRowSet rst = (BKRowSet) cachedRowSets.get(sKey);
				rst.setFilter("");
				rst.setFilter(VariantConvertor.toString(paras[2]));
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
				return pGetValueFromCachedData(paras, (App.getEnv(ui)));
			}
		}
		mapFuncImpl.put("ERAF_GetValueFromCachedData".toLowerCase(), new GetValueFromCachedDataImpl());
		
		 
		//从缓存中移除保存的Rs
		class RemoveCachedDataImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				if(paras.length==0){
					return; 
				}
				 
				String[] aKeys = StringUtil.split(VariantConvertor.toString(paras[0]), ":");
				for(int i=0;i<aKeys.length;i++)
				    synchronized (cachedRowSets) {
						if(cachedRowSets.containsKey(aKeys[i]))
							cachedRowSets.remove(aKeys[i]);
					}
			}
		}
		mapFuncImpl.put("ERAF_RemoveCachedData".toLowerCase(), new RemoveCachedDataImpl());

		//在缓存的数据中设置值
		class SetValueInCachedDataImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				String   sDBKey = VariantConvertor.toString(paras[0]);
				String[] asFilterFld   = VariantConvertor.toString(paras[1]).split(",");
				String[] asFilterValue = VariantConvertor.toString(paras[2]).split(",");
				String[] asFld   = VariantConvertor.toString(paras[3]).split(",");
				String[] asValue = VariantConvertor.toString(paras[4]).split(",");
				
				if(!cachedRowSets.containsKey(sDBKey))
				    throw new RuntimeException("公式ERAF_SetValueInCachedData()出错,请先设置数据集"+sDBKey);
				else{
				   BKRowSet rst = (BKRowSet) cachedRowSets.get(sDBKey);
				   String sFilter = null;
				   for(int i=0;i<asFilterFld.length;i++)
					   sFilter = UtilSQL.joinFilter(sFilter, asFilterFld[i]+"="+asFilterValue[i]);
				   
				   rst.setFilter(sFilter);
				   if(rst.bkSize()>1)
				       throw new RuntimeException("公式ERAF_SetValueInCachedData()出错,过滤条件不充分"+sFilter);
				   
				   if(rst.bkSize()==0){
					   rst.bkInsertRow();
					   for(int i=0;i<asFilterFld.length;i++)
						   rst.bkUpdateObject(asFilterFld[i], asFilterValue[i]);
				   }
				   for(int i=0;i<asFld.length;i++)
					   rst.bkUpdateObject(asFld[i], asValue[i]);
				}
			}
		}
		mapFuncImpl.put("ERAF_SetValueInCachedData".toLowerCase(), new SetValueInCachedDataImpl());

		//期初余额表中,将当前科目的上级科目所在行设置为不显示
		class GLInitSetParentNoShownImpl extends UIFunctionImpl{
			public void eval( BillViewer ui, Object[] paras) throws Throwable{
				String sAccount = VariantConvertor.toString(paras[0]);
				int curRow  = VariantConvertor.toInt(paras[1]);
				boolean bSetCurRowNoShown = (paras.length>2)?VariantConvertor.toBoolean(paras[2]):(false); // 是否设置当前行不显示

				//-获取当前行科目
				BillMetaField oAccountFld = ui.getMetaTable().MetaFields.Item(sAccount);
				int lAccountID = VariantConvertor.toInt(ui.getValue(oAccountFld));
				IDictionary dic = ui.getDictionary(oAccountFld);
				int lGrid = oAccountFld.GridIndex;
				
				if(bSetCurRowNoShown)
					ui.setRowNoShown(lGrid, curRow); //隐藏当前行
				
				//-然后循环,父科目隐藏
				int lOldActiveRow = ui.getActiveRow();
				while(Integer.valueOf(dic.getParentID(lAccountID))>0){
					lAccountID = Integer.valueOf(dic.getParentID(lAccountID));
					for(;curRow>=1;curRow--){
						ui.setActiveRow(curRow);
						if(VariantConvertor.isEquals(lAccountID, ui.getValue(oAccountFld))){
							ui.setRowNoShown(lGrid, curRow);
							break;
						}
					}
				}
				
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
				String itemKey = VariantConvertor.toString(paras[0]);
				int id = VariantConvertor.toInt(paras[1]);
				IDictionary dic= BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui),itemKey);
				while(Integer.valueOf(dic.getParentID(id))>0)
					id = Integer.valueOf(dic.getParentID(id));
				return id;
			}
		}
		mapFuncImpl.put("ERAF_GetDicTopID".toLowerCase(), new GetDicTopIDImpl());
		
		//查找字典中第一个明细节点的ID
		class GetDicFirstDetailIDImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String fldKey = VariantConvertor.toString(paras[0]);
				BillMetaField metaFld = ui.getMetaTable().MetaFields.Item(fldKey);
				IDictionary dic = ui.getDictionary(metaFld);
				IFilterData filter = dic.newFilter(ui.getDictFldFilter(metaFld));
				return pFindDetailID(dic, 0, filter, metaFld.getItemMatchMask());
			}
			
			private int pFindDetailID(IDictionary dic, int id,IFilterData filter,EnumItemMatchMask eItemMask){
				if(dic.getNodeType(id)==Dictionary.LEAF)
					return id;
				
				int lId = Integer.valueOf(dic.moveFirstChild(id, filter, eItemMask));
				if(lId>0){
					do{
						int result = pFindDetailID(dic, lId,filter,eItemMask);
						if(result>0)
							return result;
						lId=Integer.valueOf(dic.moveNext(lId, filter, eItemMask));
					}while(lId>=0);
				}
				
				return 0;
			}
		}
		mapFuncImpl.put("ERAF_GetDicFirstDetailID".toLowerCase(), new GetDicFirstDetailIDImpl());
		

        noImpl.add("");

		
		//根据勾选,设置科目主表中的SD属性
		class SetAccAnaImpl extends UIFunctionImpl{
			public void eval( BillViewer ui, Object[] paras) throws Throwable{
			    String IDFldKey  = VariantConvertor.toString(paras[0]);			    
				String anaNameFldKey   = VariantConvertor.toString(paras[1]);
				String anaFilterFldKey = VariantConvertor.toString(paras[2]);
				boolean bUpdateRst = VariantConvertor.toBoolean(paras[3]);
				
				int lAccID = VariantConvertor.toInt(ui.getValue("ID"));
				BKRowSet rstSDAna = ModAna.getSDAna(App.getEnv(ui));
				
				int lOldGrid = ui.getActiveGrid();
				int lOldRow  = ui.getActiveRow();
				int lId ;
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
				
				int gridindex = ((BillMetaField) ui.getMetaTable().MetaFields.Item(IDFldKey)).GridIndex;
				ui.setActiveGrid(gridindex);
				int iFirst = ui.getFirstDataRow();
				if(bUpdateRst){
					for(int l=iFirst;l<ui.getBillDoc().getRst(ui.getMetaTable().GetTableIndexByGridIndex(gridindex)).bkSize()+iFirst;l++){
						ui.setActiveRow(l);
						lId = VariantConvertor.toInt(ui.getValue(IDFldKey));
						pUpdateSDAna(rstSDAna, lAccID, lId, VariantConvertor.toString(ui.getValue(anaNameFldKey)), VariantConvertor.toString(ui.getValue(anaFilterFldKey)));
					}
				}else{
					for(int l=iFirst;l<=ui.getLastDataRow();l++){
						ui.setActiveRow(l);
						lId = VariantConvertor.toInt(ui.getValue(IDFldKey));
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
						
						if(lId>=10001 && lId<=10005)
							ui.setValue("IsSD"+((lId-10000)-1),false,false,1);
						if(lId>=10101 && lId<=10105)
							ui.setValue("IsSD"+((lId-10100)+4),false,false,1);
						if(lId>=10501 && lId<=10510)
							ui.setValue("IsSD"+((lId-10500)+9),false,false,1);
					}
				}
				ui.setActiveGrid(lOldGrid);
				ui.setActiveRow(lOldRow);
			}
			
			private void pUpdateSDAna(BKRowSet rstSDAna, int lAccID, int lAnaID, String sAnaName, String sAnaFilter) throws SQLException{
				if(lAccID<=0)
					return;
				
				rstSDAna.setFilter("ID="+lAccID+" and Ana="+lAnaID);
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
				String fldKey = VariantConvertor.toString(paras[0]);
				BillMetaLinkedTable metaTable = ui.getMetaTable();
				BillMetaField metaFld = metaTable.MetaFields.Item(fldKey);
				
			    String sCode    = VariantConvertor.toString(ui.getValue("Code"));
				String sTblName = metaTable.getTableName(1);
				
				if(!metaTable.getDicHasParentID()){
					String sSQL;
					String sModify = "";
					
					BKRowSet rst = ui.getBillDoc().getRst(1);
					rst.setBookMark(BKBookmark.valueOf(1));
					if(!rst.isAddnew())
						sModify = " and ID!="+rst.bkGetInt("ID");
					
					boolean hasCorpID = false;
					RefParameter<Integer> refLocation = new RefParameter<Integer>();
					if(metaTable != null && metaTable.MetaFields.dbColumnExist("corpID", refLocation) && refLocation.getValue() == 1) {//指定字典表有这一个字段,且字段是在主表中
						hasCorpID = true;
					}
					
					// 代码中的单引号需转义后才能放入SQL
					String sCodeSql = sCode.replace("'", "''");
					String sLeftSql = "";
					if(env.getDBType() == 1) {
						sLeftSql = "SubStr('%s',1,length(code)) and length(code)<" + sCode.length();
					} else if(env.getDBType() == 2 || env.getDBType() == 5) {
						sLeftSql = "left('%s',len(code)) and len(code)<" + sCode.length();
					} else {
						sLeftSql = "left('%s',length(code)) and length(code)<" + sCode.length();
					}
					if(hasCorpID) {
						sSQL = String.format("select %s from %s where code<'%s' and code="+sLeftSql+" and id>0 and tleft>0 %s and corpID="+env.getCorpID()+" order by code",
								metaFld.DBColumnName,sTblName,sCodeSql,sCodeSql,sModify);
					} else {
						sSQL = String.format("select %s from %s where code<'%s' and code="+sLeftSql+" and id>0 and tleft>0 %s order by code",
								metaFld.DBColumnName,sTblName,sCodeSql,sCodeSql,sModify);
					}
					BKRowSet rst1 = BillMidLib.MBillContext_DBQuery(sSQL,env);
					rst1.bkBeforeFirst();
					while(rst1.bkNext()){
						if(!VariantConvertor.isEquals(rst1.bkGetObject(1), ui.getValue(metaFld))){
							throw new BKError(metaFld.Caption+"不一致");
						}
					}
				}
				
				return true;
			}
		}
		mapFuncImpl.put("ERAF_CheckDicSame".toLowerCase(),new  CheckDicSameImpl());
		
		//检测多行之间数据是否唯一
		class   CheckRowSameImpl  implements IUIFunctionImpl{
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable{
				String fldKey    = VariantConvertor.toString(paras[0]);
				BillMetaLinkedTable metaTable = ui.getMetaTable();
				BillMetaField metaFld = metaTable.MetaFields.ItemNotNull(fldKey);
				
				BKRowSet rst = ui.getBillDoc().getRst(metaFld.getDBLocation());
				if(0==rst.bkSize())
					return true;
				String  sRstStatus = rst.getRowSetStatus();
				
				//查找行位置字段
				BillMetaField rownoFld = null;
				for (BillMetaField fld:metaTable.MetaFields.values())
					if((fld.GridIndex==metaFld.GridIndex)&&(fld.FieldType == EBillFieldType.ebftRowNo)){
						rownoFld = fld;
						break;
					}

				rst.bkBeforeFirst();
				Object[][] v = rst.getRows(null,BKBookmark.adBookmarkFirst,metaFld.DBColumnName);
				Object[] avID = v[0];
				String sRow  = "";
				
				for(int l=0;l<avID.length;l++){
					rst.setFilter(metaFld.DBColumnName+"="+VariantConvertor.toInt(avID[l]));
					if(rst.bkSize()>1){
						rst.bkBeforeFirst();
						while (rst.bkNext())
							if(rownoFld!=null)
								sRow += ","+rst.bkGetInt(rownoFld.DBColumnName);
							else{
								sRow += ","+rst.getBookMark().getI();
							}
						sRow = sRow.substring(1);
						break;
					}
				}
				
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
				return ModAna.getAna(App.getEnv(ui));
			}
		}
		mapFuncImpl.put("ERAF_GetAna".toLowerCase(), new GetAnaImpl());

		
		class MoveIDImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable
			{
			
				int  lType = VariantConvertor.toInt(paras[0]);
				int ids[] = BillHelper.getIntArrayFromStr(VariantConvertor.toString(paras[1]));
				if(ids.length==0)
					return 0;
				
				int curId = 0;
				if(paras.length>2)
					curId = VariantConvertor.toInt(paras[2]);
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
				throw new RuntimeException("不可能的类型"+lType);
			}
		}
		mapFuncImpl.put("moveid", new MoveIDImpl());

		//删除期间
		class  ERAF_PeriodRemoveImpl  implements IUIFunctionImpl {
			public Object eval( BillViewer ui, String f, Object[] paras) throws Throwable{
				
				int nGrid = VariantConvertor.toInt(paras[0]);
				ModPeriod.getInstance(App.getEnv(ui)).periodDelete(nGrid,ui);
				return true;
			}
		}
		mapFuncImpl.put("ERAF_PeriodRemove".toLowerCase(),new ERAF_PeriodRemoveImpl());
		
		class  SetCashRstImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
				ModCash.SetCashRst(ui);
			}
		}
		mapFuncImpl.put("SetCashRst".toLowerCase(), new SetCashRstImpl());
		
		//刷新工资项目
		class ERAF_RefreshWageItemImpl extends UIFunctionImpl {
			public void eval( BillViewer ui, Object[] paras) throws Throwable {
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
				int lGridIndex = VariantConvertor.toInt(paras[0]);
				String sStartField  = VariantConvertor.toString(paras[1]);
				int lTitleRow  = VariantConvertor.toInt(paras[2]);
				ModWageItem.WageStripPrint(ui, lGridIndex, sStartField, lTitleRow);
			}
		}
		mapFuncImpl.put("WageStripPrint".toLowerCase(),new WageStripPrintImpl());
		
		
		class ERAF_IsNewPeriodImpl implements IUIFunctionImpl{
			public Object eval( BillViewer ui,String f,Object[] paras) throws Throwable{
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
				String sDes = "";
				Env env = App.getEnv(ui);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env,"VoucherType");
				ArrayList<Integer> allID = dic.blurQuery("%", "CODE", true);
				int lPeriodID = VariantConvertor.toInt(paras[0]);
				int id;
				for(Integer integer:allID){
					id = integer;
					if(id!=-1)
						sDes += dic.getFieldValue(id, "Name")+":\n"+pGetOneVchTypeNo(App.getEnv(ui), lPeriodID, id)+"\n";
				}
				sDes = pGetVchTotalNoInfor(sDes+"凭证总号信息： "+"\n", lPeriodID,env);
				return sDes;
			}
		}
		mapFuncImpl.put("VchShowNo".toLowerCase(),new VchShowNoImpl());
		
		//检测现金与银行业务类型过帐的是否为银行业务类型
		class VoucherTypeCheckImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return pVoucherTypeCheck(ui,VariantConvertor.toString(paras[0]),
								   VariantConvertor.toString(paras[1]),
								   VariantConvertor.toString(paras[2]));
			}
		}
		mapFuncImpl.put("VoucherTypeCheck".toLowerCase(),new VoucherTypeCheckImpl());
		
		//检测现金与银行业务类型过帐的模式
		class VoucherModeCheckImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return pVoucherModeCheck(ui,VariantConvertor.toString(paras[0]));
			}
		}
		mapFuncImpl.put("VoucherModeCheck".toLowerCase(),new VoucherModeCheckImpl());
		
		//科目级次变动,辅助属性变动提示
		class BalCheckImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return pBalCheck(ui,VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("BalCheck".toLowerCase(),new BalCheckImpl());
		
		class BalCheck4YEControlImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return pBalCheck4YEControl(ui,VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("BalCheck4YEControl".toLowerCase(),new BalCheck4YEControlImpl());
		
		class UIYEControlImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return pUIYEControl(ui,VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("UIYEControl".toLowerCase(),new UIYEControlImpl());
		
		// 计算分类小计
		class ERAF_BalanceCalcSubTotalImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			    return ModGLInitialize.BalanceCalcSubTotal(ui, VariantConvertor.toString(paras[0]), VariantConvertor.toString(paras[1]),VariantConvertor.toBoolean(paras[2]));
			}
		}
		mapFuncImpl.put("ERAF_BalanceCalcSubTotal".toLowerCase(),new ERAF_BalanceCalcSubTotalImpl());
		
		//获得期末日期
		class ERAF_GetEndDateByPeriodIdImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return  ModPeriod.getInstance(App.getEnv(ui)).GetDateByPeriodId(VariantConvertor.toInt(paras[0]),false);
			}
		}
		mapFuncImpl.put("ERAF_GetEndDateByPeriodId".toLowerCase(),new ERAF_GetEndDateByPeriodIdImpl());
		
		//通过公式获得单据表头表名称
		class ERAF_GetHeadTableNameImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				int lHeadTableIndex = ui.getBillDoc().getMetaTable().pHeadTableIndex();
				return ui.getBillDoc().getMetaTable().TableName(lHeadTableIndex);
			}
		}
		mapFuncImpl.put("ERAF_GetHeadTableName".toLowerCase(),new ERAF_GetHeadTableNameImpl());
		
		//根据单据业务类型获取表头表
		class ERAF_GetHTableNameByBillTypeIDImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				return CGV.GetHTableNameByBillTypeID(VariantConvertor.toInt(paras[0]));
			}
		}
		mapFuncImpl.put("ERAF_GetHTableNameByBillTypeID".toLowerCase(),new ERAF_GetHTableNameByBillTypeIDImpl());

		//生成默认凭证的接口
		class ERAF_GenVchDefaultImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				return CGV.GenDefaultVch(ui,paras);
			}
		}
		mapFuncImpl.put("ERAF_GenVchDefault".toLowerCase(),new ERAF_GenVchDefaultImpl());
		//固定资产合并生成凭证
		class ERAF_FAMergeGenVoucherImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				FAMergeGenVoucher FGV= new FAMergeGenVoucher();
				return  FGV.FAGenVoucher(ui,paras);
			}
		}
		mapFuncImpl.put("ERAF_FAMergeGenVoucher".toLowerCase(),new ERAF_FAMergeGenVoucherImpl());
		class ERAF_LoadVchModelImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				return  CGV.CmbLoadVchModel(ui,VariantConvertor.toInt(paras[0]),VariantConvertor.toString(paras[1]));
			}
		}
		mapFuncImpl.put("ERAF_LoadVchModel".toLowerCase(),new ERAF_LoadVchModelImpl());
		//批量生成凭证的公式接口
		class ERAF_GenVchPatchImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV= new CGenVoucher(App.getEnv(ui));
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

				return CGV.GenVchPatch(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toInt(paras[1]),
						               VariantConvertor.toInt(paras[2]),VariantConvertor.toInt(paras[3]),sProgressBarKey,IsMergeVchD,IsMergeVchC,IsMergeResume,isNeedOrderBy);
			}
		}
		mapFuncImpl.put("ERAF_GenVchPatch".toLowerCase(),new ERAF_GenVchPatchImpl());
		
		//获取已经生成凭证数量
		class ERAF_HasGenVchCountImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				return CGV.GetVchCount(ui);
			}
		}
		mapFuncImpl.put("ERAF_HasGenVchCount".toLowerCase(),new ERAF_HasGenVchCountImpl());
		class ERAF_VchReviewImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				CGenVoucher CGV = new CGenVoucher(App.getEnv(ui));
				CGV.VchReview(ui);
				return true;
			}
		}
		mapFuncImpl.put("ERAF_VchReview".toLowerCase(),new ERAF_VchReviewImpl());
		/**
		 * 调用ModFormula方法
		 */
		class ERAF_TotalRealTaxMoneyImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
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
				if(paras.length>=3){
					sr = (paras.length>3)?((StringUtil.isBlankOrStrNull(paras[3]))?(""):(paras[3].toString())):("");
					String[] aPara = StringUtil.splitHasNVL(paras[1].toString(), paras[2].toString());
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
				ResetParas(ui, paras, iYear, iMonth);
				if((iYear.getValue() != null) && (iMonth.getValue() != null)){
					aparas = new ArrayList<Object>();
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
					paras = (Object[]) aparas.toArray(new Object[aparas.size()]);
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
				if((length>=2 ) && (StringUtil.isNumeric(paras[1]))){
					int iPara2 = VariantConvertor.toInt(paras[1]);
					if ( (iPara2 == -1 ) )
					{
						String sValue 	= null;
						String sYear   	= null;
						String sMonth   = null;
						sValue = ModFormula.GetPeriod(ui);
						if(sValue.length() == 6)
						{
							int iCurPID =0;
							int lPeriodID=0;
							try {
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
				return ModUseJDom.getInstance().pExportXml(ui, paras);
			}
		}
		mapFuncImpl.put("ExportXML".toLowerCase(), new ExportXMLImpl());
		
		class ImportXMLImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModUseJDom.getInstance().pImportXml(ui, paras);
			}
		}
		mapFuncImpl.put("ImportXML".toLowerCase(), new ImportXMLImpl());
		
		class ERAF_GetNextPeriodIdImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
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
				ModPeriod.getInstance(App.getEnv(ui)).periodUpdate(VariantConvertor.toInt(paras[0]),ui,VariantConvertor.toBoolean(paras[1]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_PeriodChange".toLowerCase(), new ERAF_PeriodChangeImpl());
		
		//在指定表格的指定行批量新增明细行
		
		class ERAF_AddNewRowImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				int lActiveGrid = ui.getActiveGrid();
				int lActiveRow  = ui.getActiveRow();
	
				ui.setActiveGrid(VariantConvertor.toInt(paras[0]));
			    ui.setActiveRow(VariantConvertor.toInt(paras[1]));
			    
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
				ModGLInitialize.BalanceLevelLimit(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toInt(paras[1]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceLevelLimit".toLowerCase(), new ERAF_BalanceLevelLimitImpl());
		
		class  ERAF_BalanceDetailOnlyImpl  implements IUIFunctionImpl {
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				ModGLInitialize.BalanceDetailOnly(ui,VariantConvertor.toString(paras[0]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceDetailOnly".toLowerCase(), new ERAF_BalanceDetailOnlyImpl());
		
		class  ERAF_BalanceRemoveDataImpl  implements IUIFunctionImpl {
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				ModGLInitialize.BalanceRemoveData(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toString(paras[1]));
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceRemoveData".toLowerCase(), new ERAF_BalanceRemoveDataImpl());
		
		class  ERAF_BalanceInitializeImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				ModGLInitialize.BalanceInitialize(ui,paras);				
				return true;
			}
		}
		mapFuncImpl.put("ERAF_BalanceInitialize".toLowerCase(), new ERAF_BalanceInitializeImpl());
		
		
		//设置字典字段的ItemKey
		class ERAF_SetItemKeyImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sFldKey = VariantConvertor.toString(paras[0]);
				BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(sFldKey);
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
		mapFuncImpl.put("ERAF_ResetPeriodGrid".toLowerCase(), new ERAF_ResetPeriodGridImpl());
		
		class  ERAF_VchHasBillCountImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sSql="";			
				sSql = "Select BillID from GP_ExternalVoucher where VoucherHeadID="+VariantConvertor.toInt(paras[0]);
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, App.getEnv(ui));
				
				if(rst.bkSize()==1)
					ui.evaluateUIExp("ExtraValueSet({VchBillID},"+rst.bkGetInt("BillID")+")");
			    return rst.bkSize();
			}
		}
		mapFuncImpl.put("ERAF_VchHasBillCount".toLowerCase(), new ERAF_VchHasBillCountImpl());
		
		
		class ERAF_GetBillTypeIDByBillIDImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			
				Env env = App.getEnv(ui);
				String sTableName = VariantConvertor.toString(paras[1]);
				String[] ArrayTableName =StringUtil.split(sTableName, "|");
				String sSelect = "BillTypeID";
				if(paras.length>2){
					sSelect = VariantConvertor.toString(paras[2]);
				}
				String sSQL = "";
			
				int lBillID = VariantConvertor.toInt(paras[0]);
				for(int i = 0;i<ArrayTableName.length;i++){
					sSQL += (sSQL.length()>0?" Union ":" ") +" Select "+sSelect+" From "+ArrayTableName[i]+" where BillID="+lBillID;
				}
			
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize() == 0){
					throw new BKError(12345,null,"所指定的单据找不到对应的单据类型。请确认该单据\r\n"+lBillID+"是否存在于以下表中"+"\r\n"+sTableName);
				}
				return rst.bkGetInt(sSelect);
			}
		}
		mapFuncImpl.put("ERAF_GetBillTypeIDByBillID".toLowerCase(), new ERAF_GetBillTypeIDByBillIDImpl());
		
		class ERAF_GetBillTypeIDByBillIDGLImpl implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			
				Env env = App.getEnv(ui);
				int lBillID = VariantConvertor.toInt(paras[0]);
				String sSQL;
				sSQL = "Select Invoice From GP_EXTERNALVOUCHER where BillID="+lBillID;
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize()==0)
					throw new BKError(12345,null,"所指定的单据ID在GP_EXTERNALVOUCHER表中找不到对应的记录!");
				String sInvoice = rst.bkGetString("Invoice");
				int iLen = StringUtil.instr(sInvoice, "/");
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

		
	    String ERAF_PROPERTYGROUP = "ERAF_PropertyGroup";
	    
	    class ERAF_PropertySetImpl  implements IUIFunctionImpl{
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
				String value = VariantConvertor.toString(paras[1]);			
				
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
					ret = paras[1];
				}
				DebugUtil.debug("key="+sTableKey+"."+sKey+"  ret="+ret);
				return ret;
			}
		}
		mapFuncImpl.put("ERAF_PropertyValue".toLowerCase(), new ERAF_PropertyValueImpl());
		
	
		class IsJavaVersionImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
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
				if(paras.length>2)
					sJustOnceValue = VariantConvertor.toString(paras[2]);
				return pCheckValueAtLeastInGrid(ui,VariantConvertor.toString(paras[0]),VariantConvertor.toString(paras[1]),sJustOnceValue);
			}
		}
		mapFuncImpl.put("ERAF_CheckValueAtLeastInGrid".toLowerCase(), new ERAF_CheckValueAtLeastInGridImpl());
		
		class GetYearHImpl   implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				String sYear   = "";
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
				if (!oFields.exists(sKey)){
					throw new BKError(12345,null,App.t("赋值给Caption的字段不存在"));
				}
				
				ControlUnit ctl = BFUI.getControl(sKey);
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
				for(Object oTbl:metaTables.values()){
					metaTable = (BillMetaTable) oTbl;
					if(metaTable.TableType.get()==8){ // 用户报表
						if(metaTable.isExtUserReport()&&(!metaTable.isSysUserReport())){
							sRet += ";"+metaTable.Caption+","+metaTable.Key;
						}
					}
				}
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
				int lStatus = VariantConvertor.toInt(ui.getValue("Status"));
				int lAccountID = VariantConvertor.toInt(ui.getValue("ID"));
				
				String sAddNewProp = VariantConvertor.toString(paras[0]);

				if(sAddNewProp.length()==0)
					return;
					
				//-检查科目是否使用过,只有使用过才需要同步数据
				boolean bHasUse = false;
				String sSql = "";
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
					BKRowSet rstAnna = ui.getBillDoc().getRst(2);
					String sRstBack = rstAnna.getRowSetStatus();
					String[] addNewProp = StringUtil.split(StringUtil.left(sAddNewProp, sAddNewProp.length()-1), ";");
					HashMapKeyIgnoreCase<Integer> addNewPropNameValue = new HashMapKeyIgnoreCase<Integer>();
					String sColSql = "";
					String sPropName = "";
					String sResumeValue = "";
					String sResumeSql = "";
					boolean bUpdateBillDateSql = false;//初始化单据日期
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
						
						rstAnna.setFilter("Ana="+propID);
						addNewPropNameValue.put(sPropName, rstAnna.bkGetInt(sPropName));
						sColSql += sPropName + "=" + rstAnna.bkGetInt(sPropName) + ",";
						
						if(propID==1 && !bUpdateBillDateSql)
							bUpdateBillDateSql = true;
					}
					rstAnna.setRowSetStatus(sRstBack);
					
					String sAsssPropSql = "";
					// 用SQL拼出辅助属性串 /值/值/.../
					String[] aAssPropertyCol = StringUtil.split("SettleModeID,MaterialId,WareHouseId,EmployeeId,DealerId,DepartmentId,ItemId,"+
							"SD0Id,SD1Id,SD2Id,SD3Id,SD4Id,SD5Id,SD6Id,SD7Id,"+
							"SD8Id,SD9Id,SD10Id,SD11Id,SD12Id,SD13Id,SD14Id,SD15Id,SD16Id,SD17Id,SD18Id,SD19Id", ",");
					for(int l=0;l<aAssPropertyCol.length;l++){
						sAsssPropSql += " '/' " +","+
							"case "+aAssPropertyCol[l]+" when -1 then '' else "+
							"cast("+aAssPropertyCol[l]+" as char(10)) end "+",";
					}

					//-改变期初表
					ArrayList<String> aSQL = new ArrayList<String>();
					if(sResumeValue.length()>0){
						int dbType = env.getDBType();
						
						//-把补充的分析点追加到摘要
						sResumeValue = StringUtil.left(sResumeValue, sResumeValue.length()-1);
						if(dbType == 0)
							sResumeSql = "(Resume||'(补充分析点:"+sResumeValue+")')";
						else if(dbType == 2 || dbType == 5)
							sResumeSql = "(Resume+'(补充分析点:"+sResumeValue+")')";
						else if(dbType == 3)
							sResumeSql = ("Concat(Resume,'(补充分析点:"+sResumeValue+")')");
						else if(dbType == 1)
							sResumeSql = sResumeValue;
					}
					
					sSql = "Update era_glInitDtl Set "+StringUtil.left(sColSql, sColSql.length()-1)+
						",rowno=(case when rowno=0 then 1 else rowno end)"+
						(sResumeSql.length()>0?",Resume="+sResumeSql+"":"")+
						" where AccountID="+lAccountID+" and billid in (select billid from era_glInithead where corpid="+env.getCorpID()+")";
					aSQL.add(sSql);
	
					// -取该科目的期初明细,用于改变BillDate为期间起始日期
					sSql = "select * from era_glInitDtl where AccountID="+lAccountID+" and billid in (select billid from era_glInithead where corpid="+env.getCorpID()+")";
					BKRowSet rstInitDtl = BillMidLib.MBillContext_DBQuery(sSql, env);
					int iPID = 0;
					String sDate = "";
					String sExpFormula = "";

					if (rstInitDtl.bkSize() > 0) {
						// 期初明细有数据时,期初单据的来源也要修改为1
						sSql = "update ERA_GLInitHead set Source=1 where corpid="+env.getCorpID()+" and Source=0 and BillID in ("+
						"select BillID from ERA_GLInitDtl where AccountID="+lAccountID+")";
						aSQL.add(sSql);
					} 
					if(bUpdateBillDateSql)
					{
						rstInitDtl.bkBeforeFirst();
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
					for(int i=0;i<aSQL.size();i++){
						sSql = aSQL.get(i);
						if(sSql.length()>0)
							BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
					}
					
					//-改变期初凭证中的辅助属性
					sSql = "Update era_VoucherDtl Set "+StringUtil.left(sColSql, sColSql.length()-1)+
						" where AccountID="+lAccountID+" and billid in (select billid from era_voucherhead where corpid="+env.getCorpID()+")";
					BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
					sSql = "Update era_voucherdtl set AssProperty=concat("+StringUtil.mid(sAsssPropSql,1)+"'/'"+")"+
					" where AccountID="+lAccountID+" and billid in (select billid from era_voucherhead where corpid="+env.getCorpID()+")";
					BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
					
					//-改变余额表中的辅助属性
					sSql = "Select * From era_balassproperty Where AccountID="+lAccountID;
					BKRowSet rstAss = BillMidLib.MBillContext_DBQuery(sSql, env);
					rstAss.bkFirst();
					
					String sOldAssProp = "";
					String sNewAssProp = "";
					Object[] aAssPropValue = new Object[aAssPropertyCol.length];
					
					while(!rstAss.bkIsBeforeFirst() && !rstAss.bkIsAfterLast()){
						sOldAssProp = rstAss.bkGetString("AssProperty");
						sNewAssProp = "";
						for(int i=0;i<aAssPropertyCol.length;i++){
							if(addNewPropNameValue.containsKey(aAssPropertyCol[i]))
								aAssPropValue[i] = addNewPropNameValue.get(aAssPropertyCol[i]);
							else
								aAssPropValue[i] = rstAss.bkGetObject(aAssPropertyCol[i]);
							sNewAssProp += "/"+(aAssPropValue[i].toString().equals("-1")?"":(aAssPropValue[i]));
						}
						sNewAssProp = sNewAssProp + "/";
						sSql = "Update Era_NBalance Set AssProperty='"+sNewAssProp+"' where AccountID="+lAccountID+" And AssProperty='"+sOldAssProp+"' and corpid="+env.getCorpID();
						BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
						sSql = "Update Era_Balance Set AssProperty='"+sNewAssProp+"' where AccountID="+lAccountID+" And AssProperty='"+sOldAssProp+"' and corpid="+env.getCorpID();
						BKMSysBase.SysDBQuery_DBUpdate(sSql, false, env);
						rstAss.bkNext();
					}
					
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
				int    idxGrid   = VariantConvertor.toInt(paras[0]);
				String sFilter   = VariantConvertor.toString(paras[1]);
				String sCalValue = VariantConvertor.toString(paras[2]);
				
				int idxGrid_old = ui.getActiveGrid();
				int idxRow_old  = ui.getActiveRow();
				ui.setActiveGrid(idxGrid);
				double ret = 0.0d;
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
				int lLevel = VariantConvertor.toInt(paras[0]);
				String sAccountDBName = VariantConvertor.toString(paras[1]);
				String sItemKey = VariantConvertor.toString(paras[2]);
				
				BKRowSet rst = ui.getBillDoc().getRst(1);
				if(rst.bkSize() == 0)
					return;
				String sRstStatus = rst.getRowSetStatus();
				rst.bkFirst();
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
				while(!rst.bkIsAfterLast()) {
					int lAccountID = rst.bkGetInt(sAccountDBName);
					if(dic.getLevel(lAccountID) != lLevel) {
						int lParentID = pGetParentID(dic, lAccountID, lLevel);
						rst.bkUpdateInt(sAccountDBName, lParentID);
					}
					rst.bkNext();
				}
				rst.setRowSetStatus(sRstStatus);
				ui.getBillDoc().setRst(1, rst);
			}
			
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
				if( (rst.bkSize() == 0) || (paras.length<3))
					return;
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
					if(!StringUtil.instr(sDicIDs, lDicID+"", ",")){
						lParentID = pGetParentID(dic, lDicID, sDicIDs);
					}
					if(lParentID != lDicID){
						rst.bkUpdateInt(aDBName[0], lParentID);
					}
					if((aDBName.length>1) && (paras.length>4)){
						lDirection = pGetDirection(dic, rstDefine, aDefineDBName[0], lParentID, aDefineDBName[1]);
						rst.bkUpdateInt(aDBName[1], lDirection);						
					}
					rst.bkNext();
				}
				rst.setRowSetStatus(sRstStatus);
				ui.getBillDoc().setRst(1, rst);
				
			}
			private int pGetParentID(IDictionary dic,int lDicID,String sDicIDs){
				int lParentID = Integer.valueOf(dic.getParentID(lDicID));
				if((!StringUtil.instr(sDicIDs, lParentID+"", ",")) && (lParentID>0)){
					lParentID = pGetParentID(dic,lParentID,sDicIDs);
				}
				return lParentID;
			}
			
			// 找不到时逐级向上查找父节点的方向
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
		mapFuncImpl.put("Eraf_AlterMultiColRstByID".toLowerCase(), new Eraf_AlterMultiColRstByIDImpl());

		
		class ERAF_VchBillReviewImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				
				int lVchID = VariantConvertor.toInt(paras[0]);
				
				BillDocument oNewDoc = new BillDocument(App.getEnv(ui),BillUIHelp.getMetaTable("SelVchToBill"));
				
				BillViewer oNewUIDoc = new BillViewer(ui.getInstanceViewerMgr(), oNewDoc);
				
				oNewUIDoc.evaluateUIExp("ExtraValueSet({VchBillID},"+lVchID+")");
				
				Env env = App.getEnv(ui);
				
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
					sSQL = " "+sTableName1+" m ";
					if(!StringUtil.isBlankOrNull(sTableName2))
						sSQL += "Inner Join "+sTableName2+" n On m.BillID=n.BillID";
					
					oNewUIDoc.evaluateUIExp("ExtraValueSet({VchBillTableName},{"+sSQL+"})");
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
				if (iRow > 0 && iCol > 0)
					or = ui.getBillForm().getCellCaption(0,iRow,iCol);
				if(or!=null){
					String sr = VariantConvertor.toString(or);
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
				return ModFA.GetAssetUnDeprePeriod(paras);
			}
		}
		mapFuncImpl.put("Eraf_AssetUnDeprePeriod".toLowerCase(), new AssetUnDeprePeriodImpl());
		
		
		class CheckIfInDepreciateMonth  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModFA.CheckIfInDepreciateMonth(VariantConvertor.toInt(paras[0]),VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("CheckIfInDepreciateMonth".toLowerCase(), new CheckIfInDepreciateMonth());
		
		class GetPeriodCount implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				return ModPeriod.getInstance(App.getEnv(ui)).GetPeriodsCount(VariantConvertor.toInt(paras[0]), VariantConvertor.toInt(paras[1]));
			}
		}
		mapFuncImpl.put("Eraf_GetPeriodCount".toLowerCase(), new GetPeriodCount());
		
		class ERAF_CheckBillByBillIDImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				Env env = App.getEnv(ui);
				int lBillID = VariantConvertor.toInt(paras[0]);
				String sSQL = " Select Invoice From GP_ExternalVoucher where BillID="+lBillID;
				String sKeyName = VariantConvertor.toString(paras[1]);
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize()<=0)
					return false;
				if(sKeyName.length()>0){
					String sInvoice = rst.bkGetString("Invoice");
					int iLen = StringUtil.instr(sInvoice, "/");
					if(iLen>=0){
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
                for(int colIndex=0; colIndex<count; colIndex++){
                	if(!ui.getBillForm().getColumnVisible(lGrid,colIndex))
                		continue;
                	columnMetaData = model.getColumnMetaData(colIndex); 
                	if(columnMetaData != null){
                		BillMetaField metaFld = (BillMetaField)columnMetaData;
                		if(StringUtil.left(metaFld.Key,2).equalsIgnoreCase("W_") || 
                				(StringUtil.instr(sFldKeys, ","+metaFld.Key+",")>=0)){
                			sColKeys +=","+sPre+metaFld.Key;
                		}
                	}

                }
                if(sColKeys.length()>0)
                	sColKeys = StringUtil.mid(sColKeys, 1);
                
                
				ui.setActiveGrid(lActiveGrid);
				
				return StringUtil.split(sColKeys, ",");
			}
		}
		mapFuncImpl.put("GetWagePrintColKeys".toLowerCase(), new GetWagePrintColKeysImpl());
		
		class  SetRowNoShowImpl  implements IUIFunctionImpl{
			public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				int lGrid = VariantConvertor.toInt(paras[0]);
				int lRow  = VariantConvertor.toInt(paras[1]);
				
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
				int lCurGrid = VariantConvertor.toInt(paras[0]);
				double CurDepre = VariantConvertor.toDouble(paras[1]);
				String targetFldKey = VariantConvertor.toString(paras[2]);
				
				int lOldActiveGrid = ui.getActiveGrid();
				int lOldActiveRow = ui.getActiveRow();
				ui.setActiveGrid(lCurGrid);
				double d = 0.0;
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
				ModFormula.isFromExcel = VariantConvertor.toBool(paras[0]);
				ModFormula.sFromExcelPeriod = VariantConvertor.toInt(paras[1]);
			}	
		}
		mapFuncImpl.put("SetFromExcel".toLowerCase(), new SetFromExcelImpl());
		
		// 初始化系统信息数据
		class InitSysInfoDataImpl extends UIFunctionImpl{
			public void eval(BillViewer ui, Object[] paras) throws Throwable {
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
				String sSql = "Select Distinct(BillKey) as BillKey From ERA_ModelVoucherHead where corpid="+corpid;
				
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql, App.getEnv(ui));
				rst.bkFirst();
				String sTemp="";
				String sTableKey;
				BillMetaTableCollection oTblCol = BillUIHelp.getBillMetaData().MetaTables;
				while(!rst.bkIsAfterLast()){
					sTableKey = rst.bkGetString("BillKey");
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
				
				if(BillUIHelp.getBillMetaData().MetaTables.exists(sTableKey)){
				BillMetaLinkedTable oTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sTableKey).getLinkedTable();
				String sTableName=",";
				String[] aFldKey = StringUtil.split("No;BillDate;Status;Maker;HCORPID", ";");
				String sColumn = "";
				for(int l=0;l<aFldKey.length;l++){
					if(oTbl.MetaFields.exists(aFldKey[l])){
						BillMetaField oFld = oTbl.MetaFields.Item(aFldKey[l]);
						String sTblName = oTbl.getTableName(oFld.getDBLocation());
						if(StringUtil.instr(sTableName, ","+sTblName+",")==-1)
							sTableName +=sTblName+",";
						sColumn += ","+sTblName+"."+oFld.getDBColumnName();
					}
				}
				sTableName = StringUtil.mid(sTableName, 1, sTableName.length()-2);
				String[] aTablName = StringUtil.split(sTableName, ",");
				sTableName = aTablName[0];
				for(int l=1;l<aTablName.length;l++)
					sTableName +=" join "+aTablName[l]+" on "+aTablName[0]+".BillID="+aTablName[l]+".BillID";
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
				String sTablekey = VariantConvertor.toString(ui.getValue("BillKey"));
				if ("".equals(sTablekey))
					return "";
				BillMetaLinkedTable oTbl = BillUIHelp.getBillMetaData().MetaTables.Item(sTablekey).getLinkedTable();
				String[] aFld = StringUtil.split("MtlID;Material;Mtl", ";");
				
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
				int bankFormatID = (paras.length>0)?VariantConvertor.toInt((paras[0])):(0);
				String filepath = (paras.length>2)?paras[2].toString():"";
				if ((bankFormatID != 0)&&(!filepath.equalsIgnoreCase("")))
				{
					ImportBankDebit imBank = new ImportBankDebit(bankFormatID,filepath, App.getEnv(ui));
					imBank.loadAllLine();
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
				modBKCB.BKCalCost(ui, paras);
			}
		}
		mapFuncImpl.put("BKCalCost".toLowerCase(), new BKCalCostImpl());
		// 按字典明细项目生成过滤SQL
 		class ERAF_GetDefineItemFilterImpl  implements IUIFunctionImpl{
			public String eval(BillViewer ui,String f,Object[] paras) throws Throwable{
				Env env = App.getEnv(ui);
				if(paras.length<2)
					return "";
				//参数  paras[0] = 字典表名,paras[1] = 查询SQL,paras[2] = 是否取明细的字段名(可为空),paras[3] = 明细过滤条件(可为空)
				String sReturn = "";
				String sSQL = "";
				String sDicTableName = "";
				String sDBName = "";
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
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if(rst.bkSize()>0){
					rst.bkBeforeFirst();
					int id = 0;
					int tleft = 0;
					int tright = 0;
					int isDetail =1;
					String sFilter = "";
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
				if(paras.length<3)
					return sRtr;
				String sDicKey = VariantConvertor.toString(paras[0]);
				String[] aID = StringUtil.split(VariantConvertor.toString(paras[1]),",");
				String sSQL = VariantConvertor.toString(paras[2]);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sDicKey);
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				int lDirection = 0;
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
				if(paras.length<2)
					return 0;
				int lDirection = 0;
				String sDicDirection = VariantConvertor.toString(paras[0]);
				String sDicID = VariantConvertor.toString(paras[1]);
				String[] aDicDirection = StringUtil.split(sDicDirection,";");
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
				int hresult = ui.getUIExp().evaluateInt("MsgBox({确定要重新迁移总账的余额表吗？},1)", "请确认：");
				if(hresult != 1)
					 return true;
				Env env = App.getEnv(ui);
				String sSQL="";
				int lPeriodID=0,oldCorpID =0;
				Date dFilter = null;
				ArrayList<String> asTbl = new ArrayList<String>();
				String[] astrSQL = null;
				asTbl.add("VoucherBalance");    
				asTbl.add("VoucherNBalance");   
				BKRowSet rsCorp;
				for(int i=0;i<asTbl.size();i++){
					try{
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
						 if(rst.bkSize()==0){
							 break;
						 }
					     lPeriodID = rst.bkGetInt(1);
					     //删除当前期间之后的余额
					     if(i==0)	//只在第一次删除
					    	 BillMidLib.MBillContext_DBQuery("delete from ERA_Balance where corpid="+corpID+" and periodid>"+lPeriodID, env);
			
					     //获取当前期间的第一天
					     sSQL = "Select StartDate from CP_Period Where ID = "+lPeriodID;
					     rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
						 if(rst.bkSize()==0)
							 break;
					     dFilter = rst.bkGetDate(1);
					     
					     BillMidLib.MBillBalanceMigrate_BalanceMigrate(dFilter, asTbl.get(i), env);
					}
					env.setCorpID(oldCorpID);
				}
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
					if(iRow<ui.getLastDataRow()){
						BKBookmark vBkmk = ui.getBookMark();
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

	private static HashMapKeyIgnoreCase<BKRowSet> cachedRowSets = new HashMapKeyIgnoreCase<BKRowSet>();
}
