/*
 * Copies values from a read-only child bill window into the parent window's header or active
 * detail row, driven by a comma-separated parameter string. Nothing is written unless the child is
 * read-only, the parent is writable and the first parameter contains the parent table key. The
 * parent's active grid and row are saved first and restored at the end.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

public class UpdateParent implements SubOpt {

	public UpdateParent() {
	}

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		pUpdateParent(context.getBillViewer(), opt.getParas());
	}

	/**
	 * 将本窗口的字段值写回父窗口
	 * 
	 * @param oUIDoc
	 *            当前窗口
	 * @param sPara
	 *            以","分隔：父节点Key,字段位置(0为表头，其他为明细表格号),父窗口字段,本窗口字段[,触发标志]；
	 *            多个字段之间以":"分隔
	 * @throws Throwable
	 */
	private static void pUpdateParent(BillViewer oUIDoc, String sPara)
			throws Throwable {

		// 单据格式必须为只读
		if (!oUIDoc.getBillUIForm().isReadOnly())
			return;
		// Example "SO,0:2,CustID:Qty,Cust:Amt,1": the child's Cust goes to parent header CustID,
		// and the child's Amt goes to parent Qty in grid 2 with triggers on.
		String[] para = StringUtil.split(sPara, ",");
		BillViewer oParent = oUIDoc.getBillParent();
		BillMetaLinkedTable oParentMetaTable = oParent.getMetaTable();
		BillMetaFieldCollection oParentFileds = oParentMetaTable.MetaFields;

		// 取得父亲节点当前的表格和行
		int lParentActiveGrid = oParent.getActiveGrid();
		int lParentActiveRow = oParent.getActiveRow();

		// 父亲节点需要为可写状态
		if (oParent.getBillUIForm().isReadOnly())
			return;

		// 公式对应的节点不是父亲节点,不需要填入父亲节点
		if (StringUtil.instr(para[0], oParentMetaTable.Key) == -1)
			return;

		String[] aFld = StringUtil.split(para[1], ":");
		String[] aFldKey = StringUtil.split(para[2], ":");
		String[] aFldParent = StringUtil.split(para[3], ":");
		// The three colon lists are matched by index, so they must have equal length.
		if (aFld.length != aFldKey.length || aFld.length != aFldParent.length) {
			throw new RuntimeException("参数设置错误。");
		}

		// The trigger flag only affects detail writes; header writes use the two-argument
		// setValue.
		Boolean bTriggers = false;
		if (para.length > 4)
			bTriggers = VariantConvertor.toBoolean(para[4]);

		// 为父窗口对应的列赋值
		for (int i = 0; i < aFld.length; i++) {
			Object v = oUIDoc.getValue(aFldParent[i]);
			int iFld = VariantConvertor.toInt(aFld[i]);
			// A pair whose location code disagrees with the parent field's UI location (a head
			// code on a detail field, or the reverse) is skipped without error.
			if (iFld == 0
					&& oParentFileds.Item(aFldKey[i]).getUILocation() == EBillFieldLocation.ebflHead) {
				if (StringUtil.isBlankOrNull(v))
					throw new RuntimeException("数据错误");
				oParent.setValue(aFldKey[i], v);
			} else if (iFld != 0
					&& oParentFileds.Item(aFldKey[i]).getUILocation() == EBillFieldLocation.ebflDtl) {
				// Detail writes only go to the grid already active in the parent; any other grid
				// number is a setup error.
				if (lParentActiveGrid != iFld)
					throw new RuntimeException("参数设置错误");

				oParent.setActiveGrid(lParentActiveGrid);
				oParent.setActiveRow(lParentActiveRow); // 定位
				if (StringUtil.isBlankOrNull(v))
					throw new RuntimeException("数据错误");

				oParent.setValue(aFldKey[i], bTriggers, false, v);
			}
		}
		// 还原当前焦点所在的位置
		oParent.setActiveGrid(lParentActiveGrid);
		oParent.setActiveRow(lParentActiveRow);
	}

}
