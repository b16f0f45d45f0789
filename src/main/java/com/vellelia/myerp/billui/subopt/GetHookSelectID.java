/*
 * Builds a comma-separated list of IDs from rows selected in one or more grids and can store it in
 * the bill's parameter dictionary. doOpt passes the raw parameter string to pGetHookSelectID,
 * which gets each grid's selected bookmarks and lets pGetFilterByBkmk read BillDtlID or BillID
 * from the rowset positioned at each one. When nothing is found, a prompt is shown and the
 * document's ResultCode is set to -1.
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

import java.util.ArrayList;
import javax.swing.JOptionPane;

public class GetHookSelectID implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		BillViewer ui = context.getBillViewer();
		String sPara = opt.getParas();
		pGetHookSelectID(ui, sPara);
	}
	//取多个grid中选中行的ID列表
	private void pGetHookSelectID(BillViewer ui, String sPara) throws Throwable {
		/*
		*参数：1：以:分隔的Grid序号，表示从哪些Grid读取选中的明细
	    *      2：可选，存放ID列表的参数名
	    *结果：逗号分隔的ID列表*/
		String[] aPara = StringUtil.splitHasNVL(sPara, ",");
		int iCount = aPara.length;
		if (iCount < 1)
			return;
		
		String[] aItem = StringUtil.splitHasNVL(aPara[0], ":");
		// The first grid entry must be numeric, or the method returns with no prompt and no
		// result.
		if (aItem.length < 1 || !StringUtil.isNumeric(aItem[0]))
			return;
		// The rowset at index GetTableCount is read, and its primary field decides whether
		// BillDtlID or BillID is collected.
		int iTblCount = ui.getBillDoc().getMetaTable().GetTableCount();
		boolean bBillDtlID = ui.getBillDoc().getMetaTable().getTablePropItem(iTblCount).GetPrimaryField().DBColumnName.equalsIgnoreCase("BillDtlID");
		BKRowSet rst = ui.getBillDoc().getRst(iTblCount);
		ArrayList<BKBookmark> aDtlBkmk = new ArrayList<BKBookmark>();
		ArrayList<Integer> aSelRow = new ArrayList<Integer>();
		int iGrid;
		int iDtl;
		String sOneGridSelectID ="";
		String sID = "";
		for (int i = 0; i < aItem.length; i++ ) {
			iGrid = VariantConvertor.toInt(aItem[i]);
			// aDtlBkmk is reused for every grid; pGetFilterByBkmk reads only its first iDtl
			// entries.
			iDtl = ui.getBillUIForm().getSelectedDtl(aDtlBkmk, iGrid, "", false, aSelRow, -1);
			sOneGridSelectID = pGetFilterByBkmk(rst, iDtl, aDtlBkmk, bBillDtlID);
			if(sOneGridSelectID.length() > 0){
				// Each non-empty grid result gets a leading comma, stripped after the loop: "1,2"
				// and "5" become ",1,2,5" and then "1,2,5".
				sID = sID + "," + sOneGridSelectID;
			}
		}
		
		// 去掉头部逗号
		if(sID.length() > 0){
			sID = sID.substring(1);
		}
		if(sID.length() == 0){
			JOptionPaneEx.showOptionDialog(ui.BFDIALOG(), App.t("请选择需要取消勾稽的记录."), App.t("提示"), JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null);
			ui.getBillDoc().ResultCode = -1;
			return;
		}
		//添加返回参数，可以选择不存
		if(iCount > 1){
	    	ui.getBillDoc().paraDictionary.set(aPara[1], sID);
		}
	}
	
	/**
	 * @param iCount:选中总数
	 * @param aBkmk:书签集合
	 * @param bBillDtlID:是否需要billdtlid
	 * @return 逗号分隔的ID列表
	 */
	private String pGetFilterByBkmk(BKRowSet rst, int iCount, ArrayList<BKBookmark> aBkmk, boolean bBillDtlID) throws Throwable{
		String sFilter = "";
		boolean b = false;
		for(int i=0;i<iCount;i++){
			// A bookmark whose string is not numeric is re-parsed without its first character and
			// written back into the list; only bookmarks whose integer value is positive position
			// the rowset.
			if(!StringUtil.isNumeric(aBkmk.get(i).toString())){
				aBkmk.set(i,BKBookmark.parseBookmark(aBkmk.get(i).toString().substring(1)));
			}
			if (VariantConvertor.toInt(aBkmk.get(i).toString()) > 0) {
				rst.setBookMark(aBkmk.get(i));
				if (rst.bkSize() > 0) {
					// The flag puts a comma before every ID except the first one found.
					if (!b) {
						sFilter = (bBillDtlID ? rst.bkGetString("BillDtlID") : rst
								.bkGetString("BillID"));
						b = true;
					} else {
						sFilter += ","
								+ (bBillDtlID ? rst.bkGetString("BillDtlID") : rst
										.bkGetString("BillID"));
					}
				}
			}
		}
		return sFilter;
	}	
}
