package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.ui.PeriodManager;
import com.vellelia.myerp.uicontroldesign.bill.prop.EBillProperty;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Vector;

/**
 * Implements the functions that UI formulas call on a bill viewer; each inner class adapts one
 * formula function to IUIFunctionImpl.
 */
public class BillUIFunction implements IUIFunction, IUIFunction2 {
    /**
     *功能: 判断该单据在映射树中是否存在后续节点.<br>
     *@param oViewer	     BillViewer 单据容器
     *@return				true 如果存在非叶子节点，否则为 false
     */
    private boolean pCheckHasNextMap (BillViewer oViewer) throws Throwable{
        BKRowSet rst;
        BKRowSet rstData;
        String sRetFilter, sStatus;
        int nLeft, nRight, nTableIndex;
        
        rst=BillMidLib.MBillGetMapTree_GetMapTreeByBillType(oViewer.getBillDoc().getFilter(), App.getEnv(oViewer));
        if (rst==null || rst.bkSize()==0) return false;

        // Table indexes are 1-based, so the loop runs up to and including GetTableCount().
        for (nTableIndex=1;nTableIndex<=oViewer.getMetaTable().GetTableCount(); nTableIndex++){
            if (oViewer.getMetaTable().getTablePropItem(nTableIndex).ForUpdateDB){ //遍历数据对应表的所有表格
                rstData = oViewer.getBillDoc().getRst(nTableIndex);
                if (rstData != null && rstData.existColumn("BillDtlID") && rstData.bkSize()>0){
                    // The row-set status is saved so that the cursor and filter of the data table
                    // can be put back after the scan.
                    sStatus = rstData.getRowSetStatus();
                    for (rstData.bkFirst(); !rstData.bkIsAfterLast(); rstData.bkNext()){
                        sRetFilter = "BillDtlID=" + rstData.bkGetString("BillDtlID");
                        // Narrows the map tree to the entries of this detail row. The tree uses
                        // left/right numbering: TreeLeft 4 with TreeRight 5 is a leaf, while 4
                        // with 9 encloses child nodes.
                        rst.setFilter(sRetFilter);
                        for(; !rst.bkIsAfterLast(); rst.bkNext()){
                            //左右编号之差为1，即为叶子节点
                            nLeft = rst.bkGetInt("TreeLeft");
                            nRight = rst.bkGetInt("TreeRight");
                            if ((nLeft+1 != nRight)) return true;
                        }
                    }
                    rstData.setRowSetStatus(sStatus);
                }
            }
        }

        //取得表头ID
        BKRowSet rstHead = oViewer.getBillDoc().rstHead();
        // The header's BillID is matched against the BillDtlID column too, so a mapping made at
        // header level also counts.
        rst.setFilter("BillDtlID=" + rstHead.bkGetInt("BillID"));
        for(; !rst.bkIsAfterLast(); rst.bkNext()){
            nLeft = rst.bkGetInt("TreeLeft");
            nRight = rst.bkGetInt("TreeRight");
            if ((nLeft+1 != nRight)) return true;
        }
        return false;
    }
    
    private Object pCheckBillDate(BillViewer oViewer, Object[] paras) throws Throwable {
        // Returns true when the current value lies inside the allowed period range, otherwise a
        // message string naming the violated bound.
        BKDate dDate = new BKDate(VarUtil.toDate(oViewer.getCurValue()));
        BKDate dCurValue=new BKDate(VarUtil.toDate(oViewer.getCurValue()));
        PeriodManager instance=PeriodManager.getInstance();
        Env env=App.getEnv(oViewer);
        BKDate dStartDate;
        BKDate dMaxDate;
        String sSQL="select configvalue from SCM_BillConfig where CorpID=" + env.getCorpID() + " and ConfigName='JustStartPeriod'";
        BKRowSet oRst=BillMidLib.MBillContext_DBQuery(sSQL, env);
        BKDate m_sJustStartDate = null;
        // With no JustStartPeriod row an empty BKDate is used, and its null refValue selects the
        // standard mode below.
        if(oRst.bkSize()>0) m_sJustStartDate = new BKDate(oRst.bkGetString("configvalue"));
        else m_sJustStartDate = new BKDate();
        // A true first parameter forces the standard mode whatever is configured.
        if(paras.length>0 && VarUtil.toBoolean(paras[0])){
            m_sJustStartDate = new BKDate();
        }
        // In standard mode the lower bound is the start period's date, otherwise the extended
        // enable date; if the period lookup fails the bill's own date is used, so the lower check
        // cannot fail.
        if(m_sJustStartDate != null && m_sJustStartDate.refValue == null){//m_sJustStartDate != null and m_sJustStartDate.refValue is null,模式标准
            if(instance.getStartPeriod(env,dDate)) {
                dStartDate=instance.getM_sStartDate();
    	    }else dStartDate=dDate;
    	}else{
    	    if(instance.getEnableExPeriod(env,dDate)){
    	        dStartDate=instance.getM_sEnableDateEx();
    	    }else dStartDate=dDate;
    	}
        dMaxDate=instance.getMaxPeriodDate(env);
        if (dCurValue.before(dStartDate)){
        	if(m_sJustStartDate != null && m_sJustStartDate.refValue != null){
            	return "启用设置后,单据日期：" + (""+dCurValue) + "不能小于启用开始日期:" + (""+dStartDate);
            }else
	           return "单据日期：" + (""+dCurValue) + "不能小于初始化开始日期:" + (""+dStartDate);
        }else if (dCurValue.after(dMaxDate)) {
        	return "单据日期：" + (""+dCurValue) + "不能超出会计期范围:" + (""+dMaxDate);
        }else return true;
    }
    
    /**
     * 功能: 根据paras[0]提供的数据将当前明细中所有的明细选中中设置成当前明细选中的值
     * @param oViewer
     * @param paras
     * @return
     * @throws Throwable
     */
    private Object pSelectAllDtl(BillViewer oViewer, Object[] paras) throws Throwable {
    	//根据指定的字段来选中明细
		if(oViewer.getActiveGrid() == -1)return false;
		int gridIndex = oViewer.getActiveGrid();
		// 获取选中的Key
		String sSelKey = oViewer.getMetaTable().getDtlSelect(gridIndex).Key;
		Object vSelValue = oViewer.getValue(sSelKey);
		Object vPara = oViewer.getValue(paras[0].toString());
		int nOldActiveRow = oViewer.getActiveRow();
		// Walks upward from the active row and copies the selection value to each row whose
		// paras[0] field equals the active row's. It stops at the first differing row, so only the
		// adjacent run is changed, and the active row is left on the last row visited.
		for(int k=nOldActiveRow-1;k>=oViewer.getFirstDataRow();k--){
			oViewer.setActiveRow(k); 
			if(!oViewer.getValue(paras[0].toString()).equals(vPara)){
				break; 
			}
			oViewer.setValue(sSelKey, false, true, vSelValue);
		}
		// Same walk downward, up to and including the last data row.
		for(int k=nOldActiveRow+1;k<oViewer.getLastDataRow()+1;k++){
			oViewer.setActiveRow(k); 
			if(!oViewer.getValue(paras[0].toString()).equals(vPara)){
				break; 
			}
			oViewer.setValue(sSelKey, false, true, vSelValue);
		}
		return true;
	}
    /**
     * 功能: 根据paras[0]提供的数据将当前明细中所有的明细选中中设置成当前明细选中的值
     * @param oViewer
     * @param paras
     * @return
     * @throws Throwable
     */
    private Object pSelectAllDtlEx(BillViewer oViewer, Object[] paras) throws Throwable {
		if(oViewer.getActiveGrid() == -1)return false;
		int gridIndex = oViewer.getActiveGrid();
		int nTableIndex = oViewer.getMetaTable().GetTableIndexByGridIndex(gridIndex);
		// 获取选中的Key
		String sSelKey = oViewer.getMetaTable().getDtlSelect(gridIndex).Key;
		BKRowSet rst = oViewer.getBillDoc().getRst(nTableIndex);
		String sOldRowStatus = rst.getRowSetStatus();
		Object vSelValue = oViewer.getValue(sSelKey);
		BillMetaField oSelField = oViewer.getMetaTable().MetaFields.Item(paras[0].toString());
		if(oSelField == null){
			throw new BKError("配置"+oViewer.getMetaTable().Key+"中未找到字段"+paras[0]);
		}
		Object vPara = oViewer.getValue(oSelField);
		// Unlike pSelectAllDtl, this filters the whole row set, so matching rows need not be
		// adjacent in the grid.
		String sFilter = oSelField.DBColumnName+"='"+vPara+"'";
		rst.setFilter(sFilter);
		// The status is restored before throwing so that the narrowing filter does not stay on the
		// row set; at most 500 rows are changed.
		if(rst.bkSize()>500){
			rst.setRowSetStatus(sOldRowStatus);
			throw new BKError("你需要选中的记录超过500条，请重新选择");
		}
		Vector<BKBookmark> vBkmks = rst.getAllBookmark();
		BillFormTableModel2 model = oViewer.getBillForm().getGrid(gridIndex).getModel();
		BillFormRow2 row = null;
		int nRow = -1;
		for (BKBookmark bkmk : vBkmks) {
			oViewer.setActiveRowByBookMark(gridIndex, bkmk);
			nRow = oViewer.getActiveRow();
			row = model.getRowByIndex(nRow);
			// Rows not yet loaded into the grid model are filled first, so setValue has a row to
			// write to.
			if(row.isNeedLoadData()){
				oViewer.setRowNoShownEtc(gridIndex, nRow, bkmk);
			}
			oViewer.setValue(sSelKey, false, true, vSelValue);
		}
		// Puts back the filter and cursor saved before the loop.
		rst.setRowSetStatus(sOldRowStatus);
		return true;
	}
    /**
     * 供UIFormula调用的，执行表达式的函数。
     * @param ui	   单据容器
     * @param sExp     要执行的表达式字符串
     * @param colCache 未使用
     * @return		   执行结构。是一个对象。
     */
    private Object pEvaluateUIExp(BillViewer ui, String sExp, Object colCache) throws Throwable {
    	boolean bExpand;
    	if(ui.getBillDoc() == null) bExpand = false;
    	else bExpand = ui.getBillDoc().getMetaTable().BeExpanded;
    	return ui.getUIExp().evaluate(ui.getMetaTable(), EBillProperty.ebpExp, sExp, "");
    }
    /**
     * 将所有展开的单据体字段中的内容求和，用于根据固定行列的值求取变动行列的值
     * @param ui
     * @param sExpandKey
     * @param sFixRowKey
     * @return
     */
    private BigDecimal pGetSumExpand(BillViewer ui, String sExpandKey, String sFixRowKey){
    	BigDecimal d = BigDecimal.ZERO;
    	BillMetaLinkedTable metaTable = ui.getMetaTable();
    	BillMetaField oTgtFld = metaTable.MetaFields.Item(sExpandKey);
    	Collection<BillMetaField> fixFlds = metaTable.MetaFields.values();
    	for (BillMetaField oFld : fixFlds) {
    		// Adds only expanded columns linked to the target field that sit in the expanded grid,
    		// and leaves out the expand-sum column itself so the total is not counted twice.
    		boolean canadd = oFld.Expand&&oFld.getLinkDataFld()==oTgtFld&&oFld.getColIndexInExpandedGrid()>0&&!oFld.IsExpandSumField;
        	if(canadd){
        		Object fldValue = null;
                try {
					// A field that cannot be read is logged and skipped; null values are skipped
					// too, so an empty set sums to zero.
					fldValue = ui.getValue(oFld);
				} catch (Throwable e) {
					DebugUtil.error(e);
				}
        		if(fldValue!=null){
        			d = d.add(VarUtil.toBigDecimal(fldValue));
        		}
        	}
        }
    	return d;
    }

    private class DBCachedQuery implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			return ModUIFormula.DBCachedQuery(ui,VarUtil.toString(paras[0]), VarUtil.toString(paras[1]));
		}
	}
    
    private class ClearDBCachedQuery implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			ModUIFormula.releaseDBCachedQuery();
			return true;
		}
	}
    //设置单据类型字符串
    private class SetBillTypeString implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			ui.setBillTypeString(VarUtil.toString(paras[0]));
			return true;
		}
	}
    //返回单据类型字符串
    private class GetBillTypeString implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			return ui.getBillTypeString();
		}
	}
    
    //判断父界面中是否存在该变量
    private class ExistsParentUIVariable implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
		    return ui.ExistsParentUIVariable(VarUtil.toString(paras[0]));
		}
	}
  //返回机器码
    private class GetMCode implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
		    return BillMidLib.getMachineCode(App.getEnv(ui));
		}
	}    
  //返回登记注册相关信息
    private class GetRegMailInfo implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			Env env=App.getEnv(ui);
			// The first three parameters become the first three lines of the text, separated by
			// CRLF.
			String sRet=VarUtil.toString(paras[0])+"\r\n"+VarUtil.toString(paras[1])+"\r\n"+VarUtil.toString(paras[2]);
			String sNewLine="\r\n";
			String service = BillMidLib.MBillContext_getServerName(env);
			int port = BillMidLib.MBillContext_getServerPort(env);
    		String dbName = env.getDSNWithNoPrefix();
    		// Strips the 4-character "DSN=" prefix, so "DSN=erp" becomes "erp".
    		if(dbName.startsWith("DSN=")){
    			dbName = dbName.substring(4);
    		}
			sRet += sNewLine + "系统信息:" + service + "-" + port + "-" + dbName;
			sRet += sNewLine;
    		String sSQL="select CorpName,TaxPayerName,ComputerCode,TaxPayerType,UnitCode,RegisterFund, e.name as IndustryEnrolType,i.name as IndustrialClass from ERA_SysInfo s,Era_EnrolType e,CP_IndustrialClassification i,CP_CorporationAccountWrap c where s.IndustryEnrolType=e.id and s.IndustrialClass=i.id and s.corpid=c.corpid and s.id<>-1";
    		BKRowSet oRst=BillMidLib.MBillContext_DBQuery(sSQL, env);
    		// The cursor is moved to the first row only when rows exist; with no rows
    		// bkIsAfterLast ends the loop at once.
    		if(oRst.bkSize()>0) oRst.bkFirst();
    		while(!oRst.bkIsAfterLast()){
    			sRet += sNewLine + "公司名称:" + oRst.bkGetString("CorpName");
    			sRet += sNewLine + "纳税人名称:" + oRst.bkGetString("TaxPayerName");
    			sRet += sNewLine + "电脑编码:" + oRst.bkGetString("ComputerCode");
    			sRet += sNewLine + "登记注册类型:" + oRst.bkGetString("IndustryEnrolType");
    			sRet += sNewLine + "经济类型:" + oRst.bkGetString("IndustrialClass");
    			sRet += sNewLine + "组织结构代码:" + oRst.bkGetString("UnitCode");
    			//注册资金取bkBigDecimal，有可能小于1
    			BigDecimal d = oRst.bkGetBigDecimal("RegisterFund");
    			BigDecimal big = d;
    			// setScale(4) without a rounding mode pads, so 12.5 becomes "12.5000", and throws
    			// ArithmeticException if the amount carries more than four decimals.
    			sRet += sNewLine + "注册资金:" + big.setScale(4) + "万元";
    			sRet += sNewLine + "纳税人类型:";
    			// An unknown type code leaves the label with nothing after it.
    			switch(oRst.bkGetInt("TaxPayerType")){
    			case 1:sRet += "一般纳税人";break;
    			case 2:sRet += "小规模纳税人";break;
    			case 3:sRet += "非增值税纳税人";break;
    			default:break;
    			}
    			sRet += sNewLine;
    			oRst.bkNext();
    		}
    		sSQL="select AddressType,Name,POSTALCODE,TELEPHONE,FAX,IsDefault from CP_CAWAdr";
    		oRst=BillMidLib.MBillContext_DBQuery(sSQL, env);
    		if(oRst.bkSize()>0){
    			sRet += sNewLine + "地址信息" + sNewLine;
    			oRst.bkFirst();
    		}
    		// The before-first check also stops the loop when the query returned no rows and the
    		// cursor was never moved.
    		while(!oRst.bkIsAfterLast() && !oRst.bkIsBeforeFirst()){
    			sRet += sNewLine + "地址类型:";
    			switch(oRst.bkGetInt("AddressType")){
    			case 1:sRet += "注册地址";break;
    			case 2:sRet += "营业地址";break;
    			}
    			sRet += sNewLine + "地址:" + oRst.bkGetString("Name");
    			sRet += sNewLine + "邮政编码:" + oRst.bkGetString("POSTALCODE");
    			sRet += sNewLine + "电话:" + oRst.bkGetString("TELEPHONE");
    			sRet += sNewLine + "传真:" + oRst.bkGetString("FAX");
    			sRet += sNewLine;
    			oRst.bkNext();
    		}
    		
    		sSQL="select ManagerType,Managerphone,ManagerTel,ManagerEmail,e.name as ManagerName from CP_CAWManager m,CP_EMPLOYEE e where m.ManagerName=e.id";
    		oRst=BillMidLib.MBillContext_DBQuery(sSQL, App.getEnv(ui));
    		if(oRst.bkSize()>0){
    			sRet += sNewLine + "经营者 , 财税负责人信息" + sNewLine;
    			oRst.bkFirst();
    		}
    		while(!oRst.bkIsAfterLast() && !oRst.bkIsAfterLast()){
    			sRet += sNewLine + "人员类型:";
    			switch(oRst.bkGetInt("ManagerType")){
    			case 1:sRet += "法人代表";break;
    			case 2:sRet += "实际经营者";break;
    			case 3:sRet += "财务负责人";break;
    			case 4:sRet += "主要办税人员";break;
    			}
    			sRet += sNewLine + "人员:" + oRst.bkGetString("ManagerName");
    			sRet += sNewLine + "固定电话:" + oRst.bkGetString("Managerphone");
    			sRet += sNewLine + "手机:" + oRst.bkGetString("ManagerTel");
    			sRet += sNewLine + "电子邮箱:" + oRst.bkGetString("ManagerEmail");
    			sRet += sNewLine;
    			oRst.bkNext();
    		}
			return sRet;
		}
	}
    private class DicReplace implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable {
		    String sKey1 = VarUtil.toString(paras[0]);
		    // paras[3] names a field whose current value is passed on; paras[1] and paras[2] are
		    // taken as integers.
		    String sKey2 = VarUtil.toString(paras[3]);;
		    ui.setValue(sKey1, 
		    	    pDicReplace(VarUtil.toString(ui.getValue(sKey1)), VarUtil.toInt(paras[1]), VarUtil.toInt(paras[2]),VarUtil.toString(ui.getValue(sKey2))));
			return 0;
		}
	}
    
    //导航后打开单据
    private class NavOpenBill implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String sEntryName=VarUtil.toString(paras[0]);
			// A null entry name does nothing but still reports success.
			if (sEntryName==null) return true;
			String[] arrStr=BillUIHelp.getBillMetaData().MetaAllMenuData.transCommand(sEntryName);
			BillStock billStock = new BillStock(App.getEnv(ui), ui.getInstanceViewerMgr());
			String sProgID=arrStr[0],sCommand=arrStr.length>1?arrStr[1]:null;
			// An "exe" entry is evaluated as a UI expression; otherwise the command, or the prog
			// id alone when there is no command, is sent to a new BillStock.
			if(sProgID.equalsIgnoreCase("exe")){
				ui.getUIExp().evaluate(sCommand, "");
			}else if(arrStr.length>1){
				billStock.onCommand(sCommand, null);
			} else if (arrStr.length > 0) {
				billStock.onCommand(sProgID, null);
			}
			return true;
		}
	}
    
    //返回环境变量的值
    private class GetEnvValueImp implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			Env env=App.getEnv(ui);
			String en=env.getEnvValue("ErrNumer");
			// A non-empty ErrNumer other than "0" is returned in place of the requested value.
			if (!StringUtil.isBlankOrNull(en) && !"0".intern().equals(en)) return en;
			if (paras.length>0){
				String key=""+paras[0];
				// "DSN" matches in any case and returns the name without its prefix; with no
				// parameter the result is "".
				if(key.equalsIgnoreCase("DSN")){
					return env.getDSNWithNoPrefix();
				} else{
					return env.getEnvValue(key);
				}
			}
				
			else
				return "";

		}
	}

    //设置父界面中一个字段的值
    private class SetSourceValueImp implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			boolean bRunTrig=false;
			// Triggers run only when a third parameter is given and is true.
			if (paras.length>=3)
				bRunTrig=VarUtil.toBoolean(paras[2]);				
			
			// Without a parent viewer nothing is set, but true is still returned.
			if(ui.getBillParent()!=null){
				ui.getBillParent().setValue(paras[0].toString(), bRunTrig, false, paras[1]);
			}

			return true;
		}
	}

    //获取字典赛选项
    private class GetDicFilterImp implements IUIFunctionImpl{
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String sTemp="";
			IDictionary dic;
			BillMetaField oFld =  ui.getBillDoc().getMetaTable().MetaFields.Item(VarUtil.toString(paras[0]));
			dic = ui.getDictionary(oFld) ;

			// Returns 0 when the item is missing or its field value is null or empty.
			if(!dic.existsItem(VarUtil.toInt(paras[1]))) return 0;
			Object vArray = dic.getFieldValue(VarUtil.toInt(paras[1]),VarUtil.toString(paras[2]));
			if (vArray==null || Array.getLength(vArray)==0) return 0;
			if(vArray.getClass().isArray()){
				int lCount = Array.getLength(vArray);
				for(int i=0;i<lCount;i++) 
					if (Array.get(vArray,i)!=null)
						sTemp += Array.get(vArray,i).toString()+",";
			}
			// Drops the trailing comma, so [3, null, 7] gives "3,7".
			return sTemp.substring(0, sTemp.length()-1); 
		}
	}

    
}
