/*
 * Builds, for each parameter item, a filter from the detail rows selected in one or more grids. It
 * stores the filter in the document's parameter dictionary under the item key plus
 * "_HookFilter_New". All keys are first reset to empty. Each item then gathers bookmarks through
 * getSelectedDtl, and pGetFilterByBkmk turns them into comma-separated IDs read from the last
 * table's row set. The result becomes an IN condition on BillDtlID or d2.BillID. An item with no
 * selected rows stops the whole run and sets the result code to -1.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * 根据多表体中选中的记录,为勾稽表产生过滤条件
 */
public class MergHookSelectFilter implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer ui = context.getBillViewer();
		String sPara = opt.getParas();
		pMergHookSelectFilter(ui, sPara);
	}
	
	private void pMergHookSelectFilter(BillViewer ui, String sPara) throws Throwable{
		// Items are comma-separated, and each reads "key|grid indexes|select-all flags|formulas".
		// The last three are colon-separated lists aligned by grid position.
		String[] aPara = StringUtil.splitHasNVL(sPara, ",");
		String[] aItem;
		
		for(int i = 0; i < aPara.length; i++){
			aItem = StringUtil.splitHasNVL(aPara[i], "|");
			// Clearing every key up front means that items not reached after an early return are
			// left empty rather than keeping an older filter.
			if(aItem.length > 0)
				//重新赋空值
				ui.getBillDoc().paraDictionary.set(aItem[0]+"_HookFilter_New", "");
		}
		
		String sFilter = null;
		// The table count itself is used as the index of the last table, which is taken to be the
		// hook table.
		int iTblItemIndex = ui.getBillDoc().getMetaTable().GetTableCount();
		//最后一个表体就是勾稽表
		boolean bBillDtlID = ui.getBillDoc().getMetaTable().getTablePropItem(iTblItemIndex).GetPrimaryField().DBColumnName.equalsIgnoreCase("BillDtlID");
		BKRowSet rst = ui.getBillDoc().getRst(iTblItemIndex);
		String[] GridIndexArray;
		String[] GridSelectAll;
		String[] GridFormula;
		ArrayList<BKBookmark> aDtlBkmk;
		ArrayList<Integer> aSelectedRows;
		int iOneGridCount;
		int iCount = 0;
		String sOneFilter; 
		for(int i = 0; i < aPara.length; i++){
			sFilter = "";
			aItem = StringUtil.splitHasNVL(aPara[i], "|");
			GridIndexArray=null;
			GridSelectAll = null;
			GridFormula = null;
			aDtlBkmk = new ArrayList<BKBookmark>();
			aSelectedRows = new ArrayList<Integer>();
			if (aItem.length > 1) {
				GridIndexArray = StringUtil.splitHasNVL(aItem[1], ":");
			}
			if (aItem.length >= 3) {
				GridSelectAll = StringUtil.splitHasNVL(aItem[2], ":");
				if (aItem.length >= 4) {
					GridFormula = StringUtil.splitHasNVL(aItem[3], ":");
				}
			}else{
				// Without a third part, every grid defaults to not select-all.
				GridSelectAll = new String[GridIndexArray.length];
				for(int j = 0; j < GridIndexArray.length; j++){
					GridSelectAll[j] = "false";
				}
			}
			
			// With fewer than four parts the formulas are all null, and each is passed on as an
			// empty string.
			if(GridFormula == null && aItem.length < 4){
				GridFormula = new String[GridIndexArray.length];
			}
			
			iCount = 0;
			for(int iGrid = 0; iGrid < GridIndexArray.length; iGrid++){
	        	iOneGridCount = ui.getSelectedDtl(aDtlBkmk, VariantConvertor.toInt(GridIndexArray[iGrid]),
	        			(GridFormula[iGrid]==null?"":GridFormula[iGrid]), VariantConvertor.toBoolean(GridSelectAll[iGrid]), aSelectedRows);
	        	sOneFilter = pGetFilterByBkmk(rst, iOneGridCount, aDtlBkmk, bBillDtlID);
	        	if(sOneFilter.length() > 0){
	        		sFilter += "," + sOneFilter;
	        	}
	        	iCount += iOneGridCount;
			}
			if(iCount == 0){
				if(App.isWebMid()){
					throw new BKError(12345, "pMergHookSelectFilter", App.t("请选择需要进行勾稽的记录."));
				}else{
					JOptionPaneEx.showOptionDialog(ui.BFDIALOG(), App.t("请选择需要进行勾稽的记录."), App.t("提示"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
				} 				
	 			
				ui.getBillDoc().ResultCode = -1;
				return;
			}	
			// Each piece was appended with a leading comma, so the first character is dropped. For
			// example, ",5,7" becomes "5,7" and then "BillDtlID in (5,7)".
			sFilter = sFilter.length() > 0 ? sFilter.substring(1) : "";//刚开始都是用","开始的
			if(sFilter.length() > 0){
				sFilter = (bBillDtlID?"BillDtlID":"d2.BillID") + " in ("+sFilter+")";
			}else{
				// Rows were selected but none gave an ID, so a condition that matches nothing is
				// stored.
				sFilter = "1=2";
			}
			ui.getBillDoc().paraDictionary.set(aItem[0]+"_HookFilter_New", sFilter);
		}
	}
	
	/**
	 * 从指定书签集合中,返回以","分隔的ID集合
	 * @param iCount 书签数量
	 * @param aBkmk 书签集合
	 * @return String
	 * @throws Throwable
	 */
	private String pGetFilterByBkmk(BKRowSet rst, int iCount, ArrayList<BKBookmark> aBkmk, boolean bBillDtlID)
			throws Throwable {

		String sFilter = "";
		boolean bHasID = false;
		
		for(int i = 0; i < iCount; i++){
			// A non-numeric bookmark carries a leading marker character. That character is
			// stripped, the rest is reparsed, and the list entry is replaced with the result.
			if (!StringUtil.isNumeric(aBkmk.get(i).toString())) {
				aBkmk.set(i, BKBookmark.parseBookmark(aBkmk.get(i).toString().substring(1))); //去掉书签开头的特殊标记,如#
			}

			// Only bookmarks with a positive numeric value are looked up. An ID is appended only
			// when positioning found data (bkSize above zero).
			if (VariantConvertor.toInt(aBkmk.get(i).toString()) > 0) {
				rst.setBookMark(aBkmk.get(i));
				if (rst.bkSize() > 0) {
					if (!bHasID) {
						sFilter = bBillDtlID ? rst.bkGetString("BillDtlID") : rst
								.bkGetString("BillID");
						bHasID = true;
					} else {
						sFilter += "," + (bBillDtlID ? rst.bkGetString("BillDtlID") : rst
								.bkGetString("BillID"));
					}
				}
			}
		}
		return sFilter;
	}

}
