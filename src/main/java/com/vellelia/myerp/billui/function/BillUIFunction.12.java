package com.vellelia.myerp.billui.function;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billui.BillUICondition;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.mod.ModAscend;
import com.vellelia.myerp.billui.mod.ModEapCondition;
import com.vellelia.myerp.billui.mod.ModStorageFormula;
import com.vellelia.myerp.billui.mod.ModUICommon;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exp.TypeConvert;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Vector;

/**
 * UI函数实现类
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {

	private class SetGridSubTotalImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			//gridindex, strGroupFldKey, bHasTotalAll
			int lGridIndex = VarUtil.toInt(paras[0]);
			String[] asGroupFldKey = StringUtil.split(VarUtil.toString(paras[1]), ","); 
			int lGroupFldCount = asGroupFldKey.length;
			boolean bHasTotalAll = VarUtil.toBoolean(paras[2]);
			
			int lCount = lGroupFldCount + (bHasTotalAll ? 1 : 0);
			BillMetaField[] aoGroupFld = new BillMetaField[lCount];
			if (bHasTotalAll) {
				aoGroupFld[0] = null;
			}
			
			BillMetaFieldCollection oFields = ui.getBillDoc().getMetaTable().MetaFields;
			
			for (int i = 0; i < lGroupFldCount; i++) {
				if (lCount <= 0) break;
				aoGroupFld[i + (bHasTotalAll ? 1 : 0)] = oFields.Item(asGroupFldKey[i]);
			}
			
			ui.GetSubTotals(lGridIndex).SetUserDefineSubtotals(aoGroupFld);
			ui.GetGridSort(lGridIndex).SetSubtotalChange();
			
			int lOldActiveGrid = ui.getActiveGrid();
    		int lOldActiveRow = ui.getActiveRow();
    		
			// 需要显示单据体小计
			ui.setActiveGrid(lGridIndex);
			ui.getBillUIForm().gridRefresh(true);
			
			ui.setActiveGrid(lOldActiveGrid);
			ui.setActiveRow(lOldActiveRow);
			return true;
		}
	}
	
	private class UCaseImpl implements IUIFunctionImpl
	{
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable
		{
			BigDecimal d = VarUtil.toBigDecimal(ui.getValue(paras[0].toString()));
			return TypeConvert.rmbdx(d);
		}
	}
	
	private class AscendBillImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
			throws Throwable
		{
			if (paras.length > 3)
			{
				ModAscend.ascendBill(ui, ""+paras[0], ""+paras[1], ""+paras[2], ""+paras[3]);
			}
			else
			{
				ModAscend.ascendBill(ui, ""+paras[0], ""+paras[1], ""+paras[2], null);
			}
			return true;
		}
	}
	
	private class ImportStorageByViewImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
			throws Throwable
		{
			return ModStorageFormula.ImportStorageByView(ui, paras);
		}
	}
	
	private class AddValue4UISumValue implements IStatDataProcess
	{
		private Object _result = "";
		@Override
		public void process(Object value, BillMetaField tgtField)
		{
			if (tgtField == null) {
    			_result = VarUtil.toBigDecimal(_result).add(VarUtil.toBigDecimal(value));
    		} else if (tgtField.FieldType == EBillFieldType.ebftMultiItemID
    				|| tgtField.FieldType == EBillFieldType.ebftVarchar) {
    			String s1 = VarUtil.toString(_result);
    			String s2 = VarUtil.toString(value);
    			if (!StringUtil.instrCase(s1, s2, ";")) {
    				_result = s1+s2+";";
    			}
    		} else if (tgtField.FieldType == EBillFieldType.ebftItemID
    				|| tgtField.FieldType == EBillFieldType.ebftDynamicItemID) {
    			_result = value;
    		}
		}

		@Override
		public Object getResult()
		{
			return _result;
		}
	}
	
	private class AvgValue4UIAvgValue implements IStatDataProcess
	{
		private Object _result = "";
		private int _count = 0;
		
		@Override
		public Object getResult()
		{
			BigDecimal value = VarUtil.toBigDecimal(_result);
			// 没有数据时返回整型的0
			if (_count == 0) {
				return 0;
			}
			return value.divide(new BigDecimal(_count), MathContext.DECIMAL128);
		}

		@Override
		public void process(Object value, BillMetaField tgtField)
		{
			_count++;
			
			if (tgtField == null) {
    			_result = VarUtil.toBigDecimal(_result).add(VarUtil.toBigDecimal(value));
    		} else if (tgtField.FieldType == EBillFieldType.ebftMultiItemID
    				|| tgtField.FieldType == EBillFieldType.ebftVarchar) {
    			String s1 = VarUtil.toString(_result);
    			String s2 = VarUtil.toString(value);
    			if (!StringUtil.instrCase(s1, s2, ";")) {
    				_result = s1+s2+";";
    			}
    		} else if (tgtField.FieldType == EBillFieldType.ebftItemID
    				|| tgtField.FieldType == EBillFieldType.ebftDynamicItemID) {
    			_result = value;
    		}
		}
	}
	
	private class MaxOrMinValue4UIMaxOrMinValue implements IStatDataProcess
	{
		private Object _result = null;
		private boolean _max = true;
		
		public MaxOrMinValue4UIMaxOrMinValue(boolean max)
		{
			_max = max;
		}

		@Override
		public Object getResult()
		{
			return _result;
		}

		@Override
		public void process(Object value, BillMetaField tgtField)
		{
			// 如果第一条记录
			if (_result == null) {
				_result = value;
				return;
			}
			
			if (tgtField == null) {
        		if(_max) {
        			_result = VarUtil.toBigDecimal(_result).max(VarUtil.toBigDecimal(value));
        		} else {
        			_result = VarUtil.toBigDecimal(_result).min(VarUtil.toBigDecimal(value));
        		}
    		} else if (tgtField.FieldType == EBillFieldType.ebftMultiItemID
    				|| tgtField.FieldType == EBillFieldType.ebftVarchar) {
    			String s1 = VarUtil.toString(_result);
    			String s2 = VarUtil.toString(value);
    			if(_max) {
    				_result = s1.compareToIgnoreCase(s2) < 0 ? s2 : _result;
	        	} else {
	        		_result = s1.compareToIgnoreCase(s2) < 0 ? _result : s2;
	        	}
    		} else if (tgtField.FieldType == EBillFieldType.ebftItemID
    				|| tgtField.FieldType == EBillFieldType.ebftDynamicItemID) {
    			_result = value;
    		}
		}
	
	}
	
	interface IStatDataProcess
	{
		/**
		 * 处理一个值
		 * @param value
		 * @param tgtField
		 */
		public void process(Object value, BillMetaField tgtField);
		
		/**
		 * 取结果
		 */
		public Object getResult();
	}
	
	/**
	 * 统计函数的处理
	 * @param ui
	 * @param f
	 * @param paras 参数
	 * @param processor 统计方式的实现
	 * @return
	 * @throws Throwable
	 */
	private static Object statFunProcess(BillViewer ui, String f,
			Object[] paras, IStatDataProcess processor) throws Throwable
	{
		BillMetaField metaFld = ui.getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
		int parasCount = paras.length;
		String filter = parasCount > 1 ? VarUtil.toString(paras[1]) : null;
		BillMetaField oTgtFld  = parasCount > 2 ? ui.getMetaTable().MetaFields.Item(VarUtil.toString(paras[2])) : null;
		boolean bRstFilter = parasCount > 3 ? VarUtil.toBoolean(paras[3]) : false;
		int nOldGrid = ui.getActiveGrid();
		int nOldRow = ui.getActiveRow();
		
		ui.setActiveGrid(metaFld.GridIndex);
		Object result = "";
		
		// 如果没过滤
		if (filter == null) {
			for (int nRow = ui.getFirstDataRow(); nRow <= ui.getLastDataRow(); nRow++) {
				ui.setActiveRow(nRow);
				Object vTemp = ui.getValue(metaFld);
				processor.process(vTemp, oTgtFld);
			}
		} else {
			BKRowSet rst = ui.getBillDoc().getRst(((BillMetaUIGrid)ui.getMetaTable().MetaGrids.Item(metaFld.GridIndex)).TableIndex);
			String sBackRstStatus = rst.getRowSetStatus();
			
			if (!bRstFilter) {
				rst.setFilter(filter);
				if (rst.bkSize() > 0)
				{
					for (rst.bkFirst(); !rst.bkIsAfterLast(); rst.bkNext())
					{
						Object vTemp = rst.bkGetObject(metaFld.DBColumnName);
						processor.process(vTemp, oTgtFld);
					}
				}
				rst.setRowSetStatus(sBackRstStatus);
			} else {
				for (int nRow = ui.getFirstDataRow(); nRow <= ui.getLastDataRow(); nRow++) {
					ui.setActiveRow(nRow);
					
					if(ui.getUIExp().evaluateBoolean(filter, f+"公式解析错误")) { 
						Object vTemp = ui.getValue(metaFld);
						processor.process(vTemp, oTgtFld);
					}
				}
			}
		}
		
		ui.setActiveGrid(nOldGrid);
		ui.setActiveRow(nOldRow);
		
		result = processor.getResult();
		if (result instanceof String && !StringUtil.isBlankOrNull(result)) {
			if (((String) result).endsWith(";")) {
				result = ((String) result).substring(0, ((String)result).length()-1);
			}
		}
		return result;
	}
	
	private class UISumValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new AddValue4UISumValue());
		}
    }
	
	private class UIAvgValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new AvgValue4UIAvgValue());
		}
    }
	
	private class UIMaxValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new MaxOrMinValue4UIMaxOrMinValue(true));
		}
    }
	
	private class UIMinValueImpl implements IUIFunctionImpl
	{
		@Override
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable {
			return statFunProcess(ui, key, paras, new MaxOrMinValue4UIMaxOrMinValue(false));
		}
    }
	
	private class IsEnabledImpl implements IUIFunctionImpl
	{
		public Object eval(BillViewer ui, String key, Object[] paras)
				throws Throwable 
		{
			ControlUnit oUnit = ui.BFUI().getHeadCtrl(paras[0].toString());
			boolean bEnable = false;
			if (oUnit != null && oUnit.getType() != null)
			{
				bEnable = oUnit.isEnable();
			}    
			return bEnable;
		}
	}
	
    private class UIExpEvalImpl implements IUIFunctionImpl {
    	@Override
        public Object eval(BillViewer ui, final String f, final Object[] paras) throws Throwable {
    		return ModUICommon.uiexpeval(ui, ""+paras[0]);
    	}
    }
    
    private class GetAVSFieldListValueImpl implements IUIFunctionImpl
    {
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable 
		{
			String sBillKey = "";
			if (paras.length>=1) {
				sBillKey = paras[0].toString();
				return ModEapCondition.GetAdvancedFldListValue(ui, sBillKey);
			} else {
				sBillKey = ui.getBillParent().getBillDoc().getMetaTable().Key;
				return ModEapCondition.GetAdvancedFldListValue(ui.getBillParent(), sBillKey);
			}
		}
    }
    

	
    private class SetGridSortImpl extends UIFunctionImpl
	{
		public void eval(BillViewer ui, Object[] paras) throws Throwable 
		{
    		int lOldActiveGrid = ui.getActiveGrid();
    		int lOldActiveRow = ui.getActiveRow();
    		int nGrid = VarUtil.toInt(paras[0]);
    		ui.setActiveGrid(nGrid);
    		ui.GetGridSort(ui.getActiveGrid()).SetSortByStr(VarUtil.toString(paras[1]));
    		ui.getBillUIForm().gridRefresh(true);
    		//刷新界面，
    		ui.BFUI().repaintGrid(nGrid);
    		ui.setActiveGrid(lOldActiveGrid);
    		ui.setActiveRow(lOldActiveRow);

		}
    }
    
    
    /**
     * MultItemFld字段筛选
     *
     */
    private class GetMultItemFldFilterImpl implements IUIFunctionImpl
    {
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable 
		{
			String ret = "";
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
			Vector<Integer[]> sLeft = ui.getMultDicLeftValue(oItemFld);
			IDictionary dic = ui.getDictionary(oItemFld);
			boolean bChainDataItem = dic.isChainDataItem();
			if(dic != null && !dic.haveTLeftTRight()) {
				bChainDataItem = true;
			}
			String sDicID = VarUtil.toString(ui.getValue((oItemFld.Key)));
			ret=BillUICondition.getDicMultValue(oItemFld,sLeft,ui,bChainDataItem,sDicID);
			return ret;
		}

    }
 
    /**
     * MultItemFld字段标题汉字
     *
     */
    private class GetMultItemFldCaptionImpl implements IUIFunctionImpl
    {
		public Object eval(BillViewer ui, String f, Object[] paras)
				throws Throwable 
		{ 
			String  sValue = "";
			String 	ret = "";
			String 	sItemKey = VarUtil.toString(paras[0]);
			String 	sItemPropKey = "Name";
			Object vValue = paras[1];
    		if(vValue==null){
    			sValue = "-5";
    		}else if((vValue instanceof Integer[])){
    			for(int k=0;k<((Integer[])vValue).length;k++){
    				sValue += ((Integer[])vValue)[k].toString()+";";
    			}
    			if(sValue.length()>1){
    				sValue=sValue.substring(0,sValue.length()-1);
    			}
    			
    		}else if((vValue instanceof Integer)||(vValue instanceof String)){
    			sValue = vValue.toString();
    		}
			
			if(StringUtil.isBlankOrStrNull(sValue)||sValue.equalsIgnoreCase("-5")||sValue.equalsIgnoreCase("-1"))
			{
				ret = App.t("全部");
			}
			else
			{
					 
			    IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(App.getEnv(ui), sItemKey);
			     if(oDic.getAllCacheID().equalsIgnoreCase(sValue))
			     {
			    	 ret = App.t("全部");
			    	 return ret;
			     }
			     String[] aIDString = sValue.split(";");
			     for(int itemp=0; itemp<3 && itemp<aIDString.length; itemp++)
			     {
			          int iItemID = Integer.parseInt(aIDString[itemp]);
			          String sTempValue = VarUtil.toString(oDic.getFieldValue(iItemID, sItemPropKey));
			          if(oDic.getNodeType(iItemID)==Dictionary.LEAF)
			          {
			        	  ret = sTempValue + ";" + ret;
			        	  while(Integer.valueOf(oDic.getParentID(iItemID)).intValue()>0)
			        	  {
			        		  iItemID = Integer.valueOf(oDic.getParentID(iItemID)).intValue();
			        		  String sParentValue =  VarUtil.toString(oDic.getFieldValue(iItemID, sItemPropKey));
			        		  ret =  sParentValue + "-" + ret;
			        	  }
			          }
			          else
			          {
			        	  ret =  ret +  sTempValue;
			          }
			     }
			     ret = StringUtil.left(ret, ret.length()-1);
			}
			
			return ret;
		}
    }
    
    /*
     * 根据凭证模板和分录，设置当前分录的科目基础过滤
     */
    private class getVchModelAccoutFilterImpl implements IUIFunctionImpl{

		private String joinIDs(String ids, String sep) {
			String[] parts = StringUtil.split(ids, ";");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < parts.length; i++) {
				if (i > 0) {
					sb.append(sep);
				}
				sb.append(VarUtil.toInt(parts[i]));
			}
			return sb.toString();
		}

		public Object eval(BillViewer ui, String key, Object[] paras) throws Throwable {
			String sDicID = VarUtil.toString(paras[0]);
			if(sDicID.equalsIgnoreCase("-1"))
			{
				sDicID = "";
			}
			boolean bCalc = false;
			BKRowSet rsttmp = null;
			String sSql = "";
			String sRealDicID = "";
			if(sDicID.length()>0)
			{
				sSql = "select count(*) as count from era_account where nodetype=1 and id in("+joinIDs(sDicID, ",")+")";
				rsttmp = BillMidLib.MBillContext_DBQuery(sSql,App.getEnv(ui));
				rsttmp.bkFirst();
				bCalc = (rsttmp.bkGetInt("count")>0);
			}
			if(bCalc)//由上级ID算出下级过滤串
			{
				String aSourceIDs[] = StringUtil.split(sDicID, ";");
				String sFilter="";
				if(paras.length>2) {
					sFilter =  VarUtil.toString(paras[2]);
				}
				Env env = App.getEnv(ui);
				IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, "Account");
				for(int i=0; i<aSourceIDs.length; i++)
				{
					int iAccountID = VarUtil.toInt(aSourceIDs[i]);
					Object oNodeType = ui.evaluateUIExp("GetItemPropByID(account,"+iAccountID+",nodetype)");
					int iNodeType = VarUtil.toInt(oNodeType);
					if(iNodeType==1)
					{
						sSql = "select id,code from era_account where tleft>(select tleft from era_account where id="+iAccountID+")";
						sSql+=" and tright<(select tright from era_account where id="+iAccountID+") and nodetype=0";
						if(sFilter.length()>0)
						{
							sSql+=" and ("+sFilter+")";
						}
						rsttmp = BillMidLib.MBillContext_DBQuery(sSql,env);
						if(rsttmp != null && rsttmp.bkSize() > 0)
						{
							rsttmp.bkBeforeFirst();
							while(rsttmp.bkNext())
							{
								int itmpID = rsttmp.bkGetInt("id");
								if(dic.checkID(itmpID, null, EnumItemMatchMask.eimmNormalSelect))
								{
									sRealDicID = sRealDicID+";"+itmpID;
								}
							}
							rsttmp = null;
						}
					}
					else
					{
						sRealDicID = sRealDicID+";"+iAccountID;
					}
				}
				if(sRealDicID.length()>1)
				{
					sRealDicID = sRealDicID.substring(1);
				}
			}
			else
			{
				sRealDicID = sDicID.length()>0 ? joinIDs(sDicID, ";") : sDicID;
			}
			//根据分录辅助过滤
			String aAccountIDs[] = StringUtil.split(sRealDicID, ";");
			int lBillID = VarUtil.toInt(paras[1]);
			sSql="Select * From Era_TVoucherDtl where BillID="+lBillID;
			BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSql,App.getEnv(ui));
			String aPropDBName[] = StringUtil.split("DepartmentId:DealerId:ItemId:EmployeeId:MaterialId:WareHouseId:SD0Id:SD1Id:SD2Id:SD3Id:SD4Id:SD5Id:SD6Id:SD7Id:SD8Id:SD9Id:SD10Id:SD11Id:SD12Id:SD13Id:SD14Id:SD15Id:SD16Id:SD17Id:SD18Id:SD19Id", ":");
			String sOneAccountFilter="";
			String sFilter="";
			for(int i=0; i<aAccountIDs.length; i++)
			{
				rst.setFilter("AccountID="+aAccountIDs[i]);
				sOneAccountFilter="";
				if(rst.bkSize()>0)
				{
					for(int l=0; l<aPropDBName.length; l++)
					{
						if(rst.bkGetInt(aPropDBName[l])!=-1)
						{
							sOneAccountFilter += " And a."+aPropDBName[l]+"="+rst.bkGetInt(aPropDBName[l]);
						}
					}
				}
				sFilter += " or (b.AccountID="+aAccountIDs[i];
				if(!sOneAccountFilter.isEmpty())
				{
					sFilter += sOneAccountFilter;
				}
				sFilter += ")";
			}
			if(!sFilter.isEmpty())
			{
				sFilter = StringUtil.mid(sFilter, 2+2);
			}
			return  sFilter;
		}
    }

    private class SetTableDefaultFilterImpl extends UIFunctionImpl
    {
		public void eval(BillViewer ui, Object[] paras) throws Throwable 
		{
			BillUIHandle.setTableFilter(ui, null);
		}
    }
 
    
    private class SetFilterImpl extends UIFunctionImpl
    {
		public void eval(BillViewer ui, Object[] paras) throws Throwable 
		{
			String[] asTableIndex =  VarUtil.toString(paras[0]).split(":");
			String[] asTableFilter = VarUtil.toString(paras[1]).split(":");
			
			ui.getBillDoc().setTableFilter(0, "");
			
			if (asTableIndex.length == asTableFilter.length) {
				for (int i = 0; i < asTableIndex.length; i++) {
					int lTblIndex = VarUtil.toInt(asTableIndex[i]);
					ui.getBillDoc().setTableFilter(lTblIndex, asTableFilter[i]);
				}
			} else {
				// 认为参数设置不对
				throw new BKError(12345, "", "参数设置不对");
			}
			
			BillMetaLinkedTable oTbl = ui.getBillDoc().getMetaTable();
			for (int l = 1; l <=oTbl.GetTableCount(); l++) {
				if(!ui.getBillDoc().getMetaTable().getTablePropItem(l).ForUpdateDB) {// 当前表是否显示在单据上
					ui.getBillDoc().setRst(l, null);
					ui.getBillDoc().setUnUpdateDBHasSerialed(l, false);
					

					//强制设置当前UI
					ui.setShowUnUpDBGridData(false);
				}
			}
		}
    }
    
}
